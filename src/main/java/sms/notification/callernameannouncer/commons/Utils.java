/*
 * Decides whether the app may start its service or announce right now by combining settings saved
 * through SharedPreferenceUtils with live device state, and also launches outward intents for
 * feedback mail, sharing and rating. isCanAnnounceWithSettings is the gate: it needs the master
 * switch, the ringer-mode check, the screen-on check, the battery check and the do-not-disturb
 * window all to pass. Every check reads its settings fresh on each call, so a change saved
 * elsewhere applies to the next decision. The intent helpers keep no state; each tries to start
 * one activity from the given Context.
 */
package sms.notification.callernameannouncer.commons;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

import sms.notification.callernameannouncer.BuildConfig;
import sms.notification.callernameannouncer.R;

public class Utils {

    /**
     * Only the master switch is checked here, so the service can be allowed to start while the
     * other conditions in isCanAnnounceWithSettings still refuse announcing.
     */
    public static boolean isCanStartServiceWithSettings(Context context) {
        if(!SharedPreferenceUtils.isMAIN_FLASH_NOTIFICATION_TURN_ON(context))
            return false;
        return true;
    }

    public static boolean isCanAnnounceWithSettings(Context context) {
        // All five checks run before any result is tested, because the debug block below needs
        // every value. Each call therefore pays for all the system-service lookups.
        final boolean isMaincallernameannouncerTurnOn = SharedPreferenceUtils.isMAIN_FLASH_NOTIFICATION_TURN_ON(context);
        final boolean isCanAnnounceWithEnableMode  = isCanEnable(context);
        final boolean isCanAnnounceWhenScreenOn = isCanAnnounceWhenScreenOn(context);
        final boolean isCanAnnounceWhenBatteryBelow = isCanAnnounceWhenBatteryBelow(context);
        final boolean isCanAnnounceWhenDoNotDisturbOn = isCanAnnounceWhenDoNotDisturb(context);
        // In debug builds, the name of each failing check is logged from a Runnable posted to the
        // main thread. These lines can appear after this method has returned, and they use the
        // final copies captured above.
        if(Utils.isDebugBuild()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(!isMaincallernameannouncerTurnOn)
                        Log.d("AppDebug", "isMaincallernameannouncerTurnOn");
                    if(!isCanAnnounceWithEnableMode)
                        Log.d("AppDebug", "isCanAnnounceWithEnableMode");
                    if(!isCanAnnounceWhenScreenOn)
                        Log.d("AppDebug", "isCanAnnounceWhenScreenOn");
                    if(!isCanAnnounceWhenBatteryBelow)
                        Log.d("AppDebug", "isCanAnnounceWhenBatteryBelow");
                    if(!isCanAnnounceWhenDoNotDisturbOn)
                        Log.d("AppDebug", "isCanAnnounceWhenDoNotDisturbOn");
                }
            });
        }
        // A single false result refuses. For example, with the screen on and the screen-on setting
        // saved true, this returns false even when every other check passes.
        if(!isMaincallernameannouncerTurnOn || !isCanAnnounceWithEnableMode || !isCanAnnounceWhenScreenOn
            || !isCanAnnounceWhenBatteryBelow|| !isCanAnnounceWhenDoNotDisturbOn)
            return false;

        return true;
    }

    /**
     * Returns false only while the local time from Calendar (HOUR_OF_DAY and MINUTE) falls inside
     * the saved window; otherwise it returns true.
     */
    public static boolean isCanAnnounceWhenDoNotDisturb(Context context) {
        if(!SharedPreferenceUtils.isDND_MODE_DO_NOT_DISTURB_ON(context))
            return true;

        // A time with no ':' throws ArrayIndexOutOfBoundsException and a non-numeric part throws
        // NumberFormatException; both land in the catch below, which allows announcing.
        try {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            Log.d("AppDebug", hour + "-" + min);
            String DND_MODE_START_TIME = SharedPreferenceUtils.getDND_MODE_START_TIME(context);
            String[] DND_MODE_START_TIMEs = DND_MODE_START_TIME.split(":");
            int DND_MODE_START_TIME_hour = Integer.valueOf(DND_MODE_START_TIMEs[0]);
            int DND_MODE_START_TIME_min = Integer.valueOf(DND_MODE_START_TIMEs[1]);
            String DND_MODE_END_TIME = SharedPreferenceUtils.getDND_MODE_END_TIME(context);
            String[] DND_MODE_END_TIMEs = DND_MODE_END_TIME.split(":");
            int DND_MODE_END_TIME_hour = Integer.valueOf(DND_MODE_END_TIMEs[0]);
            int DND_MODE_END_TIME_min = Integer.valueOf(DND_MODE_END_TIMEs[1]);

            // Announcing is blocked while the current time lies inside the do-not-disturb window.
            // A window that ends before it starts runs past midnight, e.g. 22:00 to 06:00.
            int DND_MODE_START_TIME_minutes = DND_MODE_START_TIME_hour * 60 + DND_MODE_START_TIME_min;
            int DND_MODE_END_TIME_minutes = DND_MODE_END_TIME_hour * 60 + DND_MODE_END_TIME_min;
            // Overnight trace for 22:00 to 06:00, which gives 1320 and 360: at 23:10 the current
            // 1390 is not below 1320, so the result is false; at 12:00 the current 720 lies
            // between 360 and 1320, so the result is true.
            if(DND_MODE_START_TIME_minutes > DND_MODE_END_TIME_minutes)
                return hour * 60 + min < DND_MODE_START_TIME_minutes && hour * 60 + min > DND_MODE_END_TIME_minutes;
            // Same-day window: hours strictly between the start and end hour are blocked, and the
            // boundary hours compare minutes. Tracing 09:30 to 11:15 gives true at 09:20, false at
            // 09:40, false at 10:05, false at 11:10 and true at 11:20.
            if(hour >= DND_MODE_START_TIME_hour && hour <= DND_MODE_END_TIME_hour) {
                // When start and end are in the same hour, both minutes are checked. For example,
                // with 10:15 to 10:45, the time 10:50 returns true.
                if(hour == DND_MODE_START_TIME_hour) {
                    if(min < DND_MODE_START_TIME_min || (hour == DND_MODE_END_TIME_hour && min > DND_MODE_END_TIME_min))
                        return true;
                    else
                        return false;
                } else if(hour == DND_MODE_END_TIME_hour) {
                    if(min > DND_MODE_END_TIME_min)
                        return true;
                    else
                        return false;
                } else {
                    if(DND_MODE_START_TIME_hour<hour && hour<DND_MODE_END_TIME_hour)
                        return false;
                }
            }
        } catch (Exception e) {
            return true;
        }
        // Times outside a same-day window, such as 12:00 for 09:30 to 11:15, fall through to here
        // and allow announcing.
        return true;
    }

    /**
     * Refuses only when a non-negative charge percentage is known and lies below the saved
     * threshold; an unknown percentage allows announcing.
     */
    public static boolean isCanAnnounceWhenBatteryBelow(Context context) {
        float percent = -1;
        try {
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns
            // the last battery intent without subscribing. If that intent is null, getIntExtra
            // throws, the empty catch swallows it, and percent stays -1.
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Float division keeps fractions: level 42 on scale 100 gives 42.0, and level 7 on
            // scale 50 gives 14.0, which is below the default threshold of 15.
            percent = (level / (float)scale) * 100.0f;
        } catch (Exception e) {}

        // On API 21 and later, a negative percent is replaced with BATTERY_PROPERTY_CAPACITY, the
        // charge as a whole percentage.
        if(percent<0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            percent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }

        if(percent>=0 && (percent<SharedPreferenceUtils.getDISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER(context)))
            return false;
        return true;
    }

    /**
     * Refuses only when the device is interactive and the screen-on setting is saved true; while
     * the screen is off, the setting has no effect.
     */
    public static boolean isCanAnnounceWhenScreenOn(Context context) {
        if(!isInteractive(context))
            return true;
        return !SharedPreferenceUtils.isDISABLE_FLASH_WHEN_THE_SCREEN_ON(context);
    }

    /**
     * PowerManager.isInteractive exists from API 20 (KITKAT_WATCH), so older releases use
     * isScreenOn; the lint suppression covers the newer call placed behind the version check.
     */
    @SuppressLint("NewApi")
    public static boolean isInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
    }

    /**
     * Maps the ringer mode to its own saved flag. Any value other than silent, vibrate or normal
     * skips the switch and allows announcing.
     */
    public static boolean isCanEnable(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT: {
                if(SharedPreferenceUtils.isENABLE_SILENT_MODE_TURN_ON(context))
                    return true;
                else
                    return false;
            }
            case AudioManager.RINGER_MODE_VIBRATE: {
                if(SharedPreferenceUtils.isENABLE_VIBRATE_MODE_TURN_ON(context))
                    return true;
                else
                    return false;
            }
            case AudioManager.RINGER_MODE_NORMAL: {
                if(SharedPreferenceUtils.isENABLE_NORMAL_MODE_TURN_ON(context))
                    return true;
                else
                    return false;
            }
        }
        return true;
    }

    /**
     * Compares the generated BUILD_TYPE string, so only a build type named exactly "debug" turns
     * on the extra logging in isCanAnnounceWithSettings.
     */
    public static boolean isDebugBuild() {
        if(BuildConfig.BUILD_TYPE.equals("debug")) {
            return true;
        }
        return false;
    }

    /**
     * Builds a plain-text send intent with a fixed recipient, the app name in the subject and a
     * starter body, then shows a chooser. If no app can handle it, the ActivityNotFoundException
     * is swallowed and nothing is shown.
     */
    public static void onSendMailToMe(Context context) {
        String[] mailto = {"feedback@mail.example"};
        String[] cc = {""};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        Uri data = Uri.parse("mailto:");
        emailIntent.setData(data);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
        emailIntent.putExtra(Intent.EXTRA_CC, cc);
        String subject = "Feedback for "  + context.getResources().getString(R.string.app_name) + " App";
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String content = "Content feedback:";
        emailIntent.putExtra(Intent.EXTRA_TEXT, content);
        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Puts the app name in the subject and the store page address in the text, and shows a
     * chooser. There is no catch here, so a failure to start the chooser reaches the caller.
     */
    public static void onShareThisApp(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=sms.notification.callernameannouncer");
        context.startActivity(Intent.createChooser(share, "Share app via"));
    }

    public static void openAppRating(Context context) {
        String packageName = context.getPackageName();
        Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        PackageManager localPackageManager = context.getPackageManager();
        List<ResolveInfo> localList = localPackageManager.queryIntentActivities(localIntent, 0);
        boolean isHas = false;
        for (ResolveInfo r : localList) {
            if (r.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo localActivityInfo = r.activityInfo;
                ComponentName localComponentName = new ComponentName(localActivityInfo.applicationInfo.packageName, localActivityInfo.name);
                // NEW_TASK allows starting from a non-Activity Context. RESET_TASK_IF_NEEDED and
                // CLEAR_TOP bring the store's task forward and clear anything above an existing
                // instance of the target activity.
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                localIntent.setComponent(localComponentName);
                context.startActivity(localIntent);
                isHas = true;
                break;
            }
        }
        if(!isHas) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(rateIntent);
        }
    }
}
