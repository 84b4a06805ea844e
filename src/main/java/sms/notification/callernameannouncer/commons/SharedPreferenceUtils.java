/*
 * Stores and reads the app's user settings as single values in one shared-preferences file named
 * "Preferences", with one private key constant and one save/read pair for each setting. Each save
 * opens the file, writes one entry and calls commit(). Each read opens the file again and falls
 * back to a hard-coded default when the key has never been saved. Utils in this package reads the
 * master switch, ringer-mode, screen-on, battery and do-not-disturb entries to decide whether
 * announcing is allowed, so those defaults decide behaviour on a fresh install. The per-app
 * entries at the end use keys built at run time rather than a constant.
 */
package sms.notification.callernameannouncer.commons;

import android.content.Context;
import android.content.SharedPreferences;

import sms.notification.callernameannouncer.R;

/**
 * Every member is static, so callers pass any Context. No method caches the SharedPreferences
 * object; each one fetches it again on every call.
 */
public class SharedPreferenceUtils {

    /**
     * Master switch key; its getter defaults to true, so with nothing saved both
     * Utils.isCanStartServiceWithSettings and Utils.isCanAnnounceWithSettings pass this check.
     */
    private static final String MAIN_FLASH_NOTIFICATION_TURN_ON = "MAIN_FLASH_NOTIFICATION_TURN_ON";
    public static void onSAVE_MAIN_FLASH_NOTIFICATION_TURN_ON(Context context, boolean flag) {
        // MODE_MULTI_PROCESS makes getSharedPreferences check the file on disk for changes even
        // when this process already has it loaded, so a value written from another process can be
        // seen on a later call.
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(MAIN_FLASH_NOTIFICATION_TURN_ON, flag);
        // commit() writes synchronously on the calling thread, so a read made right after this
        // call returns the new value.
        editor.commit();
    }
    public static boolean isMAIN_FLASH_NOTIFICATION_TURN_ON(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(MAIN_FLASH_NOTIFICATION_TURN_ON, true);
    }

    /**
     * Reads as true until false is saved.
     */
    private static final String INCOMING_CALL_NOTIFICATION_TURN_ON = "INCOMING_CALL_NOTIFICATION_TURN_ON";
    public static void onSAVE_INCOMING_CALL_NOTIFICATION_TURN_ON(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(INCOMING_CALL_NOTIFICATION_TURN_ON, flag);
        editor.commit();
    }
    public static boolean isINCOMING_CALL_NOTIFICATION_TURN_ON(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(INCOMING_CALL_NOTIFICATION_TURN_ON, true);
    }

    /**
     * Unlike the call toggle, this one reads as false until true is saved.
     */
    private static final String INCOMING_SMS_NOTIFICATION_TURN_ON = "INCOMING_SMS_NOTIFICATION_TURN_ON";
    public static void onSAVE_INCOMING_SMS_NOTIFICATION_TURN_ON(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(INCOMING_SMS_NOTIFICATION_TURN_ON, flag);
        editor.commit();
    }
    public static boolean isINCOMING_SMS_NOTIFICATION_TURN_ON(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(INCOMING_SMS_NOTIFICATION_TURN_ON, false);
    }



    /**
     * Single global flag, stored apart from the per-package entries written by
     * onSAVE_APPLICATION_CAN_FLASH; both live in the same file.
     */
    private static final String NOTIFICATION_FOR_APPS_TURN_ON = "NOTIFICATION_FOR_APPS_TURN_ON";
    public static void onSAVE_NOTIFICATION_FOR_APPS_TURN_ON(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NOTIFICATION_FOR_APPS_TURN_ON, flag);
        editor.commit();
    }
    public static boolean isNOTIFICATION_FOR_APPS_TURN_ON(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(NOTIFICATION_FOR_APPS_TURN_ON, false);
    }

    /**
     * The normal, vibrate and silent flags all default to true. Utils.isCanEnable reads only the
     * one that matches the current ringer mode, so on a fresh install every ringer mode allows
     * announcing.
     */
    private static final String ENABLE_NORMAL_MODE_TURN_ON = "ENABLE_NORMAL_MODE_TURN_ON";
    public static void onSAVE_ENABLE_NORMAL_MODE_TURN_ON(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ENABLE_NORMAL_MODE_TURN_ON, flag);
        editor.commit();
    }
    public static boolean isENABLE_NORMAL_MODE_TURN_ON(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(ENABLE_NORMAL_MODE_TURN_ON, true);
    }

    private static final String ENABLE_VIBRATE_MODE_TURN_ON = "ENABLE_VIBRATE_MODE_TURN_ON";
    public static void onSAVE_ENABLE_VIBRATE_MODE_TURN_ON(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ENABLE_VIBRATE_MODE_TURN_ON, flag);
        editor.commit();
    }
    public static boolean isENABLE_VIBRATE_MODE_TURN_ON(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(ENABLE_VIBRATE_MODE_TURN_ON, true);
    }

    private static final String ENABLE_SILENT_MODE_TURN_ON = "ENABLE_SILENT_MODE_TURN_ON";
    public static void onSAVE_ENABLE_SILENT_MODE_TURN_ON(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ENABLE_SILENT_MODE_TURN_ON, flag);
        editor.commit();
    }
    public static boolean isENABLE_SILENT_MODE_TURN_ON(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(ENABLE_SILENT_MODE_TURN_ON, true);
    }

    /**
     * Reads as true until false is saved.
     */
    private static final String ENABLE_FLASH_AND_SPEED_FLASH = "ENABLE_FLASH_AND_SPEED_FLASH";
    public static void onSAVE_ENABLE_FLASH_AND_SPEED_FLASH(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ENABLE_FLASH_AND_SPEED_FLASH, flag);
        editor.commit();
    }
    public static boolean isENABLE_FLASH_AND_SPEED_FLASH(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(ENABLE_FLASH_AND_SPEED_FLASH, true);
    }

    /**
     * SPEED_ON and SPEED_OFF both default to 150. Values are stored exactly as given with no range
     * check, so saving zero or a negative number returns that same number.
     */
    private static final String SPEED_ON_LENGTH_NUMBER = "SPEED_ON_LENGTH_NUMBER";
    public static void onSAVE_SPEED_ON_LENGTH_NUMBER(Context context, int length) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SPEED_ON_LENGTH_NUMBER, length);
        editor.commit();
    }
    public static int getSPEED_ON_LENGTH_NUMBER(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getInt(SPEED_ON_LENGTH_NUMBER, 150);
    }

    private static final String SPEED_OFF_LENGTH_NUMBER = "SPEED_OFF_LENGTH_NUMBER";
    public static void onSAVE_SPEED_OFF_LENGTH_NUMBER(Context context, int length) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SPEED_OFF_LENGTH_NUMBER, length);
        editor.commit();
    }
    public static int getSPEED_OFF_LENGTH_NUMBER(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getInt(SPEED_OFF_LENGTH_NUMBER, 150);
    }

    /**
     * Defaults to 10 and, like the other ints, is not clamped on save.
     */
    private static final String SPEED_BLINK_TIMES = "SPEED_BLINK_TIMES";
    public static void onSAVE_SPEED_BLINK_TIMES(Context context, int times) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SPEED_BLINK_TIMES, times);
        editor.commit();
    }
    public static int getSPEED_BLINK_TIMES(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getInt(SPEED_BLINK_TIMES, 10);
    }

    /**
     * Speech and pitch are stored as floats and both default to 1f; putFloat keeps float
     * precision, so 1.25f reads back as 1.25f.
     */
    private static final String SOUND_SPEECH_NUMBER = "SOUND_SPEECH_NUMBER";
    public static void onSAVE_SOUND_SPEECH_NUMBER(Context context, float speed) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(SOUND_SPEECH_NUMBER, speed);
        editor.commit();
    }
    public static float getSOUND_SPEECH_NUMBER(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getFloat(SOUND_SPEECH_NUMBER, 1f);
    }

    private static final String SOUND_PITCH_NUMBER = "SOUND_PITCH_NUMBER";
    public static void onSAVE_SOUND_PITCH_NUMBER(Context context, float pitch) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(SOUND_PITCH_NUMBER, pitch);
        editor.commit();
    }
    public static float getSOUND_PITCH_NUMBER(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getFloat(SOUND_PITCH_NUMBER, 1f);
    }

    /**
     * Defaults to 100 when nothing has been saved.
     */
    private static final String SOUND_VOLUME_NUMBER = "SOUND_VOLUME_NUMBER";
    public static void onSAVE_SOUND_VOLUME_NUMBER(Context context, int volume) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SOUND_VOLUME_NUMBER, volume);
        editor.commit();
    }
    public static int getSOUND_VOLUME_NUMBER(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getInt(SOUND_VOLUME_NUMBER, 100);
    }

    /**
     * Read by Utils.isCanAnnounceWhenScreenOn. The default false means an interactive screen never
     * blocks announcing; saving true blocks it only while the device is interactive.
     */
    private static final String DISABLE_FLASH_WHEN_THE_SCREEN_ON = "DISABLE_FLASH_WHEN_THE_SCREEN_ON";
    public static void onSAVE_DISABLE_FLASH_WHEN_THE_SCREEN_ON(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(DISABLE_FLASH_WHEN_THE_SCREEN_ON, flag);
        editor.commit();
    }
    public static boolean isDISABLE_FLASH_WHEN_THE_SCREEN_ON(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(DISABLE_FLASH_WHEN_THE_SCREEN_ON, false);
    }

    /**
     * Threshold for Utils.isCanAnnounceWhenBatteryBelow, default 15. Announcing is refused while
     * the measured charge is strictly below it: 14.9 is refused and 15.0 is allowed. With 0 saved,
     * no non-negative percentage is below it, so the check never refuses.
     */
    private static final String DISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER = "DISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER";
    public static void onSAVE_DISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER(Context context, int percent) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(DISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER, percent);
        editor.commit();
    }
    public static int getDISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getInt(DISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER, 15);
    }

    /**
     * Switch for the do-not-disturb window, default false. While it is false,
     * Utils.isCanAnnounceWhenDoNotDisturb returns true without reading either time.
     */
    private static final String DND_MODE_DO_NOT_DISTURB_ON = "DND_MODE_DO_NOT_DISTURB_ON";
    public static void onSAVE_DND_MODE_DO_NOT_DISTURB_ON(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(DND_MODE_DO_NOT_DISTURB_ON, flag);
        editor.commit();
    }
    public static boolean isDND_MODE_DO_NOT_DISTURB_ON(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(DND_MODE_DO_NOT_DISTURB_ON, false);
    }

    /**
     * Start and end times are stored as free text. Utils splits each on ':' and parses the parts
     * as hour and minute, so "22:30" becomes 22 and 30. Text it cannot parse makes that check
     * allow announcing.
     */
    private static final String DND_MODE_START_TIME = "DND_MODE_START_TIME";
    public static void onSAVE_DND_MODE_START_TIME(Context context, String time) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DND_MODE_START_TIME, time);
        editor.commit();
    }
    public static String getDND_MODE_START_TIME(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getString(DND_MODE_START_TIME, "00:00");
    }

    /**
     * Both times default to "00:00". With start equal to end and the switch on, Utils blocks
     * announcing only during minute 00:00, because from 00:01 the same-hour branch returns true
     * and later hours fall outside the range.
     */
    private static final String DND_MODE_END_TIME = "DND_MODE_END_TIME";
    public static void onSAVE_DND_MODE_END_TIME(Context context, String time) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DND_MODE_END_TIME, time);
        editor.commit();
    }
    public static String getDND_MODE_END_TIME(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getString(DND_MODE_END_TIME, "00:00");
    }

    /**
     * The per-app key is the app_name string resource, an underscore, and the package name with
     * surrounding whitespace trimmed, so " a.b.c " gives "<app_name>_a.b.c". Save and read build
     * the key the same way, so padded and unpadded names share one entry. A null packageName
     * throws NullPointerException from trim().
     */
    public static void onSAVE_APPLICATION_CAN_FLASH(Context context, String packageName, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getResources().getString(R.string.app_name) + "_" + packageName.trim(), flag);
        editor.commit();
    }
    /**
     * Returns false for any package never saved. Because the key embeds the app_name string, a
     * different value of that string, for example under another locale, cannot reach entries saved
     * earlier, and they read as false.
     */
    public static boolean isAPPLICATION_CAN_FLASH(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(context.getResources().getString(R.string.app_name) + "_" + packageName.trim(), false);
    }
}
