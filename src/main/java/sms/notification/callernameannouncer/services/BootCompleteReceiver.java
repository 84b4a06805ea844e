package sms.notification.callernameannouncer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import sms.notification.callernameannouncer.commons.Utils;

/**
 * Starts BackgroundService again on boot completed and on the alarm that BackgroundService
 * schedules when it is destroyed.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onStartBackgroundService(context);
    }

    /**
     * Starts BackgroundService when the settings allow and it is not running; MainActivity starts
     * it the same way.
     */
    public static void onStartBackgroundService(Context context) {
        if (Utils.isCanStartServiceWithSettings(context) && !BackgroundService.isMyServiceRunning(context, BackgroundService.class)) {
            ContextCompat.startForegroundService(context, new Intent(context, BackgroundService.class));
        }
    }
}
