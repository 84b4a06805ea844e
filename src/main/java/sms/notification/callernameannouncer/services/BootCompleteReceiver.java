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
        if (Utils.isCanStartServiceWithSettings(context) && !BackgroundService.isMyServiceRunning(context, BackgroundService.class)) {
            ContextCompat.startForegroundService(context, new Intent(context, BackgroundService.class));
        }
    }
}
