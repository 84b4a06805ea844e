/*
 * Binds the sound settings section to SharedPreferenceUtils: a volume bar, speech-rate and pitch
 * bars, and a test button. The constructor finds the views and seeds each bar from the stored
 * value before attaching its listener. It wires the test button to start and end broadcasts for
 * BackgroundService. It also registers a receiver that greys the button out while an app
 * notification, a speed test or an announceable incoming call is under way. The receiver is
 * registered on the application context, so the owner must call onDestroy once when finished with
 * this object; onResetAll writes defaults and pushes them into the views.
 */
package sms.notification.callernameannouncer.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import sms.notification.callernameannouncer.R;
import sms.notification.callernameannouncer.commons.SharedPreferenceUtils;
import sms.notification.callernameannouncer.commons.Utils;
import sms.notification.callernameannouncer.services.BackgroundService;

public class SoundManager {

    Context context;
    /**
     * Held so that onDestroy can unregister the same instance the constructor registered.
     */
    private BroadcastReceiver newCallIncomingBroadcastReceiver;

    TextView tvVolumePercent;
    SeekBar seekBarVolumePercent;
    TextView tvSpeechNumber;
    SeekBar seekBarSpeechNumber;
    TextView tvPitchNumber;
    SeekBar seekBarPitchNumber;
    TextView tvStartTest;


    public SoundManager(Context context, LinearLayout linSound) {

        this.context = context;

        tvVolumePercent = linSound.findViewById(R.id.volumeTextView);
        seekBarVolumePercent = linSound.findViewById(R.id.volumeSeekBar);
        tvSpeechNumber = linSound.findViewById(R.id.speechTextView);
        seekBarSpeechNumber = linSound.findViewById(R.id.speechSeekBar);
        tvPitchNumber = linSound.findViewById(R.id.pitchTextView);
        seekBarPitchNumber = linSound.findViewById(R.id.pitchSeekBar);
        tvStartTest = linSound.findViewById(R.id.startTestVolumeTextView);

        // Volume runs from 0 to 100 and is stored as that whole number, e.g. a drag to 40 saves 40
        // and shows "40%".
        seekBarVolumePercent.setMax(100);
        // The bar and the label both show the stored value, as a drag saves the raw progress.
        seekBarVolumePercent.setProgress(SharedPreferenceUtils.getSOUND_VOLUME_NUMBER(context));
        tvVolumePercent.setText(SharedPreferenceUtils.getSOUND_VOLUME_NUMBER(context) + "%");

        seekBarVolumePercent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    tvVolumePercent.setText(String.valueOf(progress) + "%");
                    // Only user drags are saved; programmatic setProgress calls, such as the ones
                    // in onResetAll, leave the stored volume alone. The saved value is the raw
                    // progress.
                    SharedPreferenceUtils.onSAVE_SOUND_VOLUME_NUMBER(SoundManager.this.context, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tvSpeechNumber.setText(SharedPreferenceUtils.getSOUND_SPEECH_NUMBER(context) + "");
        // Speech rate has 20 steps, 0 to 19, each mapped to (progress + 1) / 10, which gives 0.1
        // to 2.0. Loading inverts this: a stored 1.0 gives 1.0 * 10 - 1 = 9, and the listener maps
        // 9 back to (9 + 1) / 10 = 1.0.
        seekBarSpeechNumber.setMax(19);
        // The (int) cast truncates toward zero, so a stored value that falls between tenths lands
        // on the lower step.
        seekBarSpeechNumber.setProgress((int) (SharedPreferenceUtils.getSOUND_SPEECH_NUMBER(context) * 10 - 1));


        seekBarSpeechNumber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Unlike the volume bar, this saves on every change, including programmatic ones
                // such as onResetAll's, which then save the same value again.
                float progress = (float) ((i + 1.0) / 10.0);
                SharedPreferenceUtils.onSAVE_SOUND_SPEECH_NUMBER(context, progress);
                tvSpeechNumber.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tvPitchNumber.setText(SharedPreferenceUtils.getSOUND_PITCH_NUMBER(context) + "");
        // Pitch uses the same 0 to 19 range and the same tenth-step mapping as speech rate.
        seekBarPitchNumber.setMax(19);
        seekBarPitchNumber.setProgress((int) (SharedPreferenceUtils.getSOUND_PITCH_NUMBER(context) * 10 - 1));

        seekBarPitchNumber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                float progress = (float) ((i + 1.0) / 10.0);
                SharedPreferenceUtils.onSAVE_SOUND_PITCH_NUMBER(context, progress);
                tvPitchNumber.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tvStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's mode is read from its own label. If it shows the start text, a
                // start-test broadcast is sent and the label switches to the stop text; any other
                // label sends the end-test broadcast and restores the start text.
                if (tvStartTest.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.start_test))) {
                    context.getApplicationContext().sendBroadcast(new Intent(BackgroundService.ENABLE_MANAGER_START_TEST_SOUND_ACTION));
                    tvStartTest.setText(context.getResources().getString(R.string.stop_test));
                } else {
                    context.getApplicationContext().sendBroadcast(new Intent(BackgroundService.ENABLE_MANAGER_END_TEST_SOUND_ACTION));
                    tvStartTest.setText(context.getResources().getString(R.string.start_test));
                }
            }
        });

        // Only the phone-state action and the four BackgroundService actions reach onReceive, so
        // the last two branches of its chain handle phone-state changes alone.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction(BackgroundService.APP_NOTIFICATION_START_ACTION);
        intentFilter.addAction(BackgroundService.APP_NOTIFICATION_END_ACTION);
        intentFilter.addAction(BackgroundService.ENABLE_MANAGER_START_TEST_SPEED_ACTION);
        intentFilter.addAction(BackgroundService.ENABLE_MANAGER_END_TEST_SPEED_ACTION);
        newCallIncomingBroadcastReceiver = new BroadcastReceiver() {

            // These flags belong to the receiver instance. isRinging marks that this receiver
            // disabled the button for a ringing call, so only that case is undone when ringing
            // stops.
            boolean isRinging = false;
            boolean isStartAppNotification = false;

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                // isStartAppNotification records that this receiver disabled the button, so a
                // later end broadcast only re-enables it when the start was actually seen.
                if (action.equalsIgnoreCase(BackgroundService.APP_NOTIFICATION_START_ACTION)) {
                    isStartAppNotification = true;
                    // Resetting the label to the start text means the next tap after re-enabling
                    // sends a start broadcast.
                    tvStartTest.setText(context.getResources().getString(R.string.start_test));
                    tvStartTest.setAlpha(.5f);
                    tvStartTest.setClickable(false);
                    tvStartTest.setEnabled(false);
                } else if (action.equalsIgnoreCase(BackgroundService.APP_NOTIFICATION_END_ACTION)) {
                    if (isStartAppNotification) {
                        tvStartTest.setAlpha(1f);
                        tvStartTest.setClickable(true);
                        tvStartTest.setEnabled(true);
                        isStartAppNotification = false;
                    }
                } else if (action.equalsIgnoreCase(BackgroundService.ENABLE_MANAGER_START_TEST_SPEED_ACTION)) {
                    // A speed test disables the button the same way, but its end broadcast
                    // re-enables it unconditionally, with no flag check.
                    tvStartTest.setText(context.getResources().getString(R.string.start_test));
                    tvStartTest.setAlpha(.5f);
                    tvStartTest.setClickable(false);
                    tvStartTest.setEnabled(false);
                } else if (action.equalsIgnoreCase(BackgroundService.ENABLE_MANAGER_END_TEST_SPEED_ACTION)) {
                    tvStartTest.setAlpha(1f);
                    tvStartTest.setClickable(true);
                    tvStartTest.setEnabled(true);
                } else if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() != TelephonyManager.CALL_STATE_RINGING) {
                    if (isRinging) {
                        tvStartTest.setAlpha(1f);
                        tvStartTest.setClickable(true);
                        tvStartTest.setEnabled(true);
                        isRinging = false;
                    }
                } else if (Utils.isCanAnnounceWithSettings(context)) {
                    // This branch is reached only while ringing, and the button is greyed out only
                    // when Utils.isCanAnnounceWithSettings returns true for the current settings;
                    // otherwise it stays usable.
                    tvStartTest.setText(context.getResources().getString(R.string.start_test));
                    tvStartTest.setAlpha(.5f);
                    tvStartTest.setClickable(false);
                    tvStartTest.setEnabled(false);
                    isRinging = true;
                }
            }
        };

        // Registered on the application context, so the receiver lives until onDestroy
        // unregisters it.
        context.getApplicationContext().registerReceiver(newCallIncomingBroadcastReceiver, intentFilter);

    }

    public void onDestroy() {
        // A second call throws IllegalArgumentException because the receiver is no longer
        // registered.
        context.getApplicationContext().unregisterReceiver(newCallIncomingBroadcastReceiver);
    }

    public void onResetAll() {

        // The defaults are volume 100, and speech rate and pitch 1.0, which both map to bar
        // position 9.
        SharedPreferenceUtils.onSAVE_SOUND_VOLUME_NUMBER(context, 100);
        SharedPreferenceUtils.onSAVE_SOUND_SPEECH_NUMBER(context, 1.0f);
        SharedPreferenceUtils.onSAVE_SOUND_PITCH_NUMBER(context, 1.0f);

        // The volume listener ignores non-user changes, so its label is set by hand here. The
        // speech and pitch listeners do fire and save 1.0 again.
        seekBarVolumePercent.setProgress(SharedPreferenceUtils.getSOUND_VOLUME_NUMBER(context));
        tvVolumePercent.setText(SharedPreferenceUtils.getSOUND_VOLUME_NUMBER(context) + "%");

        tvSpeechNumber.setText(SharedPreferenceUtils.getSOUND_SPEECH_NUMBER(context) + "");
        seekBarSpeechNumber.setProgress((int) (SharedPreferenceUtils.getSOUND_SPEECH_NUMBER(context) * 10 - 1));

        tvPitchNumber.setText(SharedPreferenceUtils.getSOUND_PITCH_NUMBER(context) + "");
        seekBarPitchNumber.setProgress((int) (SharedPreferenceUtils.getSOUND_PITCH_NUMBER(context) * 10 - 1));

    }

}
