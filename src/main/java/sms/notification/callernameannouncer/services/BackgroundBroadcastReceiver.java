/*
 * Shows a long toast naming the received action when the intent is a call, an incoming SMS or the
 * notification-listener settings action, and ignores any other action. It keeps no state and
 * passes nothing on to the service.
 */
package sms.notification.callernameannouncer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.widget.Toast;

public class BackgroundBroadcastReceiver extends BroadcastReceiver {
    /**
     * Settings action string that the third case of the switch matches against.
     */
    public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_CALL:
                Toast.makeText(context, "ACTION_CALL:", Toast.LENGTH_LONG).show();
				break;
			case Telephony.Sms.Intents.SMS_RECEIVED_ACTION:
				Toast.makeText(context, "SMS_RECEIVED_ACTION:", Toast.LENGTH_LONG).show();
				break;
			case ACTION_NOTIFICATION_LISTENER_SETTINGS:
				Toast.makeText(context, "ACTION_NOTIFICATION_LISTENER_SETTINGS:", Toast.LENGTH_LONG).show();
				break;
			default:
                break;
        }
    }
}
