/*
 * Listens to every notification the system posts and routes it by the app that posted it. When SMS
 * announcing is switched on, a notification from the default SMS app is rebroadcast inside this
 * package as a sender name and message pair, and nothing else is done with it. Any other
 * notification is spoken through IncomingCallInterceptor if that app and the settings allow it,
 * with start and end broadcasts around the announcement. startTime is shared state: posting sets
 * it and removal reads it to decide when to send the end broadcast. Each non-SMS notification also
 * makes sure BackgroundService is running in the foreground.
 */
package sms.notification.callernameannouncer;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import sms.notification.callernameannouncer.commons.SharedPreferenceUtils;
import sms.notification.callernameannouncer.commons.Utils;
import sms.notification.callernameannouncer.services.BackgroundService;

public class NotificationListenerExampleService extends NotificationListenerService {

    /**
     * Built in onCreate with the application context, so onNotificationPosted depends on onCreate
     * having run first.
     */
    IncomingCallInterceptor incomingCallInterceptor;

    /**
     * Holds the elapsedRealtime of the last announcement start. The value -1 means none is
     * running, which the startTime > 0 test in onNotificationRemoved depends on.
     */
    long startTime = -1; // in milliseconds
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        incomingCallInterceptor = new IncomingCallInterceptor(getApplicationContext());
    }

    /**
     * From API 19 the platform reports the default SMS package directly. Below that, the package
     * is read from the "sms_default_application" secure setting, its launch activity is resolved,
     * and that activity's package name is returned; without a launch activity the setting's value
     * itself is returned, and null when the setting is absent.
     */
    public static final String getDefaultSmsPackage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Telephony.Sms.getDefaultSmsPackage(context);
        } else {
            // Get default SMS package name from Android default settings
            String defaultApplication = Settings.Secure.getString(context.getContentResolver(),
                    "sms_default_application");
            final PackageManager packageManager = context.getApplicationContext().getPackageManager();
            Intent iIntent = defaultApplication == null ? null : packageManager.getLaunchIntentForPackage(defaultApplication);
            ResolveInfo ri = iIntent == null ? null : packageManager.resolveActivity(iIntent, 0);
            return ri == null ? defaultApplication : ri.activityInfo.packageName;
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Title and text start out empty, and any exception while reading extras is swallowed, so
        // routing below still runs. For example, when EXTRA_TEXT is absent, getCharSequence
        // returns null and toString throws; title keeps the value already read and text stays "".
        String title = "";
        String text = "";

        try {
            Bundle extras = sbn.getNotification().extras;
            CharSequence titleText = extras.getCharSequence(Notification.EXTRA_TITLE);
            title = titleText != null ? titleText.toString() : null;
            text = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            try {
                Log.d("nvquoc_test", title + "-" + text);
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        // The SMS case is checked first and returns, so SMS notifications never reach the per-app
        // announcement or the BackgroundService start below.
        if (SharedPreferenceUtils.isINCOMING_SMS_NOTIFICATION_TURN_ON(getApplicationContext()) &&
                sbn.getPackageName().equals(getDefaultSmsPackage(getApplicationContext()))) {
            Intent intent = new Intent(BackgroundService.HAS_NEW_MESSAGE_SMS_ACTION);
            // setPackage limits delivery to receivers in this app.
            intent.setPackage(getApplicationContext().getPackageName());
            intent.putExtra(BackgroundService.SENDER_NAME, title);
            intent.putExtra(BackgroundService.MESSAGE_SMS, text);
            getApplicationContext().sendBroadcast(intent);
            return;
        }
        PackageManager pm = getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(sbn.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Falls back to "(unknown)" when the posting package cannot be found, so the spoken phrase
        // always has a name in it.
        final String applicationName = String.valueOf(ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        boolean isCanFlash = SharedPreferenceUtils.
                isAPPLICATION_CAN_FLASH(getApplicationContext(), sbn.getPackageName());
        Log.d("nvquoc", "onNotificationPosted");
        // All three gates must pass: the per-package flash flag, the Utils settings check and the
        // global switch for app notifications.
        if (isCanFlash && Utils.isCanAnnounceWithSettings(getApplicationContext()) &&
                SharedPreferenceUtils.isNOTIFICATION_FOR_APPS_TURN_ON(getApplicationContext())) {
            incomingCallInterceptor.onSpeakForNotification(getApplicationContext(), "You have new notification from " + applicationName, text);
            getApplicationContext().sendBroadcast(new Intent(BackgroundService.APP_NOTIFICATION_START_ACTION));
           // Set after the start broadcast so that onNotificationRemoved can measure how long the
           // announcement has run.
           startTime = SystemClock.elapsedRealtime();
        }
        // The foreground start happens only when the service is not already running.
        if (!BackgroundService.isMyServiceRunning(getApplicationContext(), BackgroundService.class)) {
            Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
            ContextCompat.startForegroundService(getApplicationContext(), intent);
        }
    }

    /**
     * && binds tighter than ||, so the private-visibility test alone is enough to send the end
     * broadcast, whatever startTime holds. For example, an announcement starts at 10000 ms: a
     * removal at 10800 gives 800 < 1500 and sends nothing unless the notification is private,
     * while a removal at 11600 gives 1600 and sends the end broadcast.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        // End the announcement once it has run long enough or the notification was private
        if (startTime > 0 && SystemClock.elapsedRealtime() - startTime >= 1500
                || statusBarNotification.toString().contains("vis=PRIVATE")) {
            getApplicationContext().sendBroadcast(new Intent(BackgroundService.APP_NOTIFICATION_END_ACTION));
            // Resetting to -1 stops later non-private removals from sending another end broadcast
            // until a new announcement starts.
            startTime = -1;
        }
        Log.d("nvquoc", "onNotificationRemoved:" + statusBarNotification.toString());
    }

    /**
     * START_STICKY asks the system to recreate the service after its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

}
