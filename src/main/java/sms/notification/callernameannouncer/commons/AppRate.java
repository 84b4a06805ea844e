/*
 * Decides when to show a rate-the-app dialog and shows it, counting launches in a private
 * preferences file. app_launched counts each call and records the first-launch time once. When the
 * count reaches the threshold, it hands its still-uncommitted editor to showRateDialog, whose Rate
 * and Cancel buttons set the never-again flag and commit. After that flag is set, app_launched
 * returns false at once without counting.
 */
package sms.notification.callernameannouncer.commons;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import sms.notification.callernameannouncer.R;

public class AppRate {
    private static final String APP_TITLE = "Flash Notification";
    private static final String APP_PNAME = "sms.notification.callernameannouncer";

    /**
     * With zero days the time check adds nothing, so it passes whenever the clock has not moved
     * back since the first launch, and the launch count alone gates the dialog.
     */
    private static final int DAYS_UNTIL_PROMPT = 0;
    /**
     * Example: the first call stores count 1 and returns false; the second call reaches 2 and
     * shows the dialog.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 2;

    public static boolean app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("callernameannouncerapprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return false;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored zero means no first launch is recorded yet, so the current time is saved once
        // and kept on later calls.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // The editor is passed on uncommitted, so the new count and first-launch time are
                // saved only when Rate or Cancel commits it; Exit leaves them unsaved.
                showRateDialog(mContext, editor);
                return true;
            }
        }

        // Commit happens here only on the path where no dialog is shown.
        editor.commit();
        return false;
    }

    /**
     * If editor is null, Rate and Cancel just dismiss without storing the never-again flag.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + APP_TITLE);

        View viewDialogRate = LayoutInflater.from(mContext).inflate(R.layout.dialog_rate_promote, null, false);
        dialog.setContentView(viewDialogRate);

        TextView tvRateUs = viewDialogRate.findViewById(R.id.tvRateUs);
        TextView tvCancel = viewDialogRate.findViewById(R.id.tvCancel);
        TextView tvExit = viewDialogRate.findViewById(R.id.tvExit);

        tvRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back from the helper to a market link, then to the web store page; an
                // exception from the last attempt is not caught.
                try {
                    Utils.openAppRating(mContext);
                } catch (Exception ex) {
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                    } catch (Exception e) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + APP_PNAME)));
                    }
                }
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        // Cancel sets the same flag as Rate, so declining also stops every later prompt.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit closes the dialog and an Activity context and leaves the preferences
                // untouched.
                if (mContext instanceof Activity) {
                    // With a non-Activity context the click does nothing and the dialog stays
                    // open.
                    dialog.dismiss();
                    ((Activity) mContext).finish();
                }
            }
        });
        dialog.show();
    }
}
