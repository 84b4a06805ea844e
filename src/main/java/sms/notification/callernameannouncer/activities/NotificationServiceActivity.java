/*
 * Base for screens that need notification access. isNotificationServiceEnabled checks whether any
 * enabled notification listener belongs to this app. The dialog's Yes button opens the system
 * notification listener settings for a result, and No is passed to the subclass through onClickNo.
 */
package sms.notification.callernameannouncer.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import sms.notification.callernameannouncer.R;

public abstract class NotificationServiceActivity extends BaseActivity {

    /**
     * Request code that subclasses can match in onActivityResult when the user returns from the
     * settings screen.
     */
    public static final int REQUEST_ACCESS_NOTIFICATION_CODE = 23982;
    public static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    /**
     * The secure setting is a colon-separated list of flattened component names, such as
     * "a.b/.Listener:c.d/.Other". The method returns true as soon as one entry's package equals
     * this app's package, so any listener component of this app counts. An empty or missing
     * setting returns false, and entries that cannot be parsed are skipped.
     */
    public boolean isNotificationServiceEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public AlertDialog buildNotificationServiceAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.notification_listener_service);
        alertDialogBuilder.setMessage(R.string.notification_listener_service_explanation);
        alertDialogBuilder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Both version branches and the catch fallback start the same intent.
                            // A second failure is swallowed, leaving the dialog closed with
                            // nothing opened.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                startActivityForResult(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS), REQUEST_ACCESS_NOTIFICATION_CODE);
                            } else {
                                startActivityForResult(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS), REQUEST_ACCESS_NOTIFICATION_CODE);
                            }
                        } catch (Exception e) {
                            try {
                                startActivityForResult(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS), REQUEST_ACCESS_NOTIFICATION_CODE);
                            } catch (Exception e1) {
                            }
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onClickNo();
                    }
                });
        return alertDialogBuilder.create();
    }

    /**
     * Called when the user presses No. The dialog itself is dismissed by the platform's default
     * button handling.
     */
    public abstract void onClickNo();
}
