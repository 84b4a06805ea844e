/*
 * Stores and reads the message-announcement settings in the same "Preferences" file as the call
 * settings, under SMS_-prefixed keys so the two sets never collide. Each pair of methods either
 * writes one value and commits synchronously, or reads it back with a default. The defaults are
 * true for the two name flags, false for the content flag and fixed phrases for the two text
 * settings. Each call reopens the file, so no state is kept between calls.
 */
package sms.notification.callernameannouncer.commons;

import android.content.Context;
import android.content.SharedPreferences;

public class SMSSettingsSharedPreferenceUtils {

    /**
     * These strings are the stored keys; they must stay distinct from the call keys because both
     * classes write the same file.
     */
    private static final String SMS_SETTINGS_SPEAK_CALLER_NAME = "SMS_SETTINGS_SPEAK_CALLER_NAME";
    private static final String SMS_SETTINGS_SPEAK_UNKNOWN_NUMBER = "SMS_SETTINGS_SPEAK_UNKNOWN_NUMBER";
    private static final String SMS_SETTINGS_SPEAK_BEFORE_NAME = "SMS_SETTINGS_SPEAK_BEFORE_NAME";
    private static final String SMS_SETTINGS_SPEAK_SMS_CONTENT_MESSAGE = "SMS_SETTINGS_SPEAK_SMS_CONTENT_MESSAGE";
    private static final String SMS_SETTINGS_SPEAK_BEFORE_CONTENT_MESSAGE = "SMS_SETTINGS_SPEAK_BEFORE_CONTENT_MESSAGE";

    public static void onSAVE_SMS_SETTINGS_SPEAK_CALLER_NAME(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(SMS_SETTINGS_SPEAK_CALLER_NAME, value);
        editor.commit();
    }

    public static boolean isSMS_SETTINGS_SPEAK_CALLER_NAME(Context context) {
        // Defaults to true when nothing has been saved.
        return context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).getBoolean(SMS_SETTINGS_SPEAK_CALLER_NAME, true);
    }

    public static void onSAVE_SMS_SETTINGS_SPEAK_UNKNOWN_NUMBER(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(SMS_SETTINGS_SPEAK_UNKNOWN_NUMBER, value);
        editor.commit();
    }

    public static boolean isSMS_SETTINGS_SPEAK_UNKNOWN_NUMBER(Context context) {
        // Defaults to true as well, read independently of the name flag.
        return context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).getBoolean(SMS_SETTINGS_SPEAK_UNKNOWN_NUMBER, true);
    }

    public static void onSAVE_SMS_SETTINGS_SPEAK_SMS_CONTENT_MESSAGE(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(SMS_SETTINGS_SPEAK_SMS_CONTENT_MESSAGE, value);
        editor.commit();
    }

    public static boolean isSMS_SETTINGS_SPEAK_SMS_CONTENT_MESSAGE(Context context) {
        // Unlike the two other flags, this defaults to false, so it stays off until true is saved.
        return context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).getBoolean(SMS_SETTINGS_SPEAK_SMS_CONTENT_MESSAGE, false);
    }

    public static void onSAVE_SMS_SETTINGS_SPEAK_BEFORE_NAME(Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit();
        editor.putString(SMS_SETTINGS_SPEAK_BEFORE_NAME, value);
        editor.commit();
    }

    public static String getSMS_SETTINGS_SPEAK_BEFORE_NAME(Context context) {
        // Returns the fixed phrase "You have new message from" until the user saves a value.
        return context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS)
                .getString(SMS_SETTINGS_SPEAK_BEFORE_NAME, "You have new message from");
    }

    public static void onSAVE_SMS_SETTINGS_SPEAK_BEFORE_CONTENT_MESSAGE(Context context, String value) {
        // As with the other string setters, saving null removes the key and the getter's default
        // applies again.
        SharedPreferences.Editor editor = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit();
        editor.putString(SMS_SETTINGS_SPEAK_BEFORE_CONTENT_MESSAGE, value);
        editor.commit();
    }

    public static String getSMS_SETTINGS_SPEAK_BEFORE_CONTENT_MESSAGE(Context context) {
        // Falls back to "Message is" when no value has been stored.
        return context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).getString(SMS_SETTINGS_SPEAK_BEFORE_CONTENT_MESSAGE, "Message is");
    }

}
