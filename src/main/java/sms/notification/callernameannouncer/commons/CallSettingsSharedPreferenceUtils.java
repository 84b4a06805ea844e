/*
 * Stores and reads the call-announcement settings as five keys in the shared "Preferences" file.
 * Each setting has a save method that writes one value and commits synchronously. Each also has a
 * reader that returns the stored value, or a fixed default when nothing was saved. Every call
 * opens the file afresh with MODE_MULTI_PROCESS, so the class holds no state and callers need no
 * set-up order.
 */
package sms.notification.callernameannouncer.commons;

import android.content.Context;
import android.content.SharedPreferences;

public class CallSettingsSharedPreferenceUtils {

    /**
     * These constants are the stored key strings themselves; renaming one orphans values already
     * saved under the old name.
     */
    private static final String CALL_SETTINGS_SPEAK_CALLER_NAME = "CALL_SETTINGS_SPEAK_CALLER_NAME";
    private static final String CALL_SETTINGS_SPEAK_UNKNOWN_NUMBER = "CALL_SETTINGS_SPEAK_UNKNOWN_NUMBER";
    private static final String CALL_SETTINGS_TIME_TO_ANNOUNCE = "CALL_SETTINGS_TIME_TO_ANNOUNCE";
    private static final String CALL_SETTINGS_SPEAK_BEFORE_NAME = "CALL_SETTINGS_SPEAK_BEFORE_NAME";
    private static final String CALL_SETTINGS_SPEAK_AFTER_NAME = "CALL_SETTINGS_SPEAK_AFTER_NAME";

    public static void onSAVE_CALL_SETTINGS_SPEAK_CALLER_NAME(Context context, boolean value) {
        // commit writes before returning and reports success as a boolean, which every save method
        // here discards.
        SharedPreferences.Editor editor = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(CALL_SETTINGS_SPEAK_CALLER_NAME, value);
        editor.commit();
    }

    public static boolean isCALL_SETTINGS_SPEAK_CALLER_NAME(Context context) {
        // Reads true until a false has been saved.
        return context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS)
                .getBoolean(CALL_SETTINGS_SPEAK_CALLER_NAME, true);
    }

    public static void onSAVE_CALL_SETTINGS_SPEAK_UNKNOWN_NUMBER(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(CALL_SETTINGS_SPEAK_UNKNOWN_NUMBER, value);
        editor.commit();
    }

    public static boolean isCALL_SETTINGS_SPEAK_UNKNOWN_NUMBER(Context context) {
        // Also defaults to true, independently of the caller-name flag.
        return context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS)
                .getBoolean(CALL_SETTINGS_SPEAK_UNKNOWN_NUMBER, true);
    }

    public static void onSAVE_CALL_SETTINGS_TIME_TO_ANNOUNCE(Context context, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit();
        // Any int is stored as given; there is no range check on save.
        editor.putInt(CALL_SETTINGS_TIME_TO_ANNOUNCE, value);
        editor.commit();
    }

    public static int getCALL_SETTINGS_TIME_TO_ANNOUNCE(Context context) {
        // Falls back to 2 when nothing was saved.
        return context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS)
                .getInt(CALL_SETTINGS_TIME_TO_ANNOUNCE, 2);
    }

    public static void onSAVE_CALL_SETTINGS_SPEAK_BEFORE_NAME(Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit();
        editor.putString(CALL_SETTINGS_SPEAK_BEFORE_NAME, value);
        editor.commit();
    }

    public static String getCALL_SETTINGS_SPEAK_BEFORE_NAME(Context context) {
        // Returns the empty string when unset.
        return context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS)
                .getString(CALL_SETTINGS_SPEAK_BEFORE_NAME, "");
    }

    public static void onSAVE_CALL_SETTINGS_SPEAK_AFTER_NAME(Context context, String value) {
        // Saving null through putString removes the key, so the getter returns its default again.
        SharedPreferences.Editor editor = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit();
        editor.putString(CALL_SETTINGS_SPEAK_AFTER_NAME, value);
        editor.commit();
    }

    public static String getCALL_SETTINGS_SPEAK_AFTER_NAME(Context context) {
        // The phrase "is Calling" is returned until a value is saved.
        return context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS)
                .getString(CALL_SETTINGS_SPEAK_AFTER_NAME, "is Calling");
    }

}
