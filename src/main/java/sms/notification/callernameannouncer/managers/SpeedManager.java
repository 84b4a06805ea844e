/*
 * Binds the flash-speed settings panel: three seek bars for on length, off length and blink count,
 * a switch that enables or dims the whole flash block, and a text view that starts or stops a
 * speed test. Each control is seeded from SharedPreferenceUtils and writes back to it only on user
 * changes, so the stored values and the labels stay in step. The test is driven by broadcasts.
 * Clicks send start and end actions, and a receiver registered here greys out the test button
 * while announcements, sound tests or ringing calls are active. onResetAll rewrites the stored
 * defaults and pushes them back into the views.
 */
package sms.notification.callernameannouncer.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import sms.notification.callernameannouncer.R;
import sms.notification.callernameannouncer.commons.SharedPreferenceUtils;
import sms.notification.callernameannouncer.commons.Utils;
import sms.notification.callernameannouncer.services.BackgroundService;

public class SpeedManager
{
    Context context;

    TextView tvOnLengthNumber, tvOffLengthNumber;
    TextView tvBlinkTimesNumber;
    TextView tvStartTest;

    SeekBar seekBarOnLengthNumber, seekBarOffLengthNumber;
    SeekBar seekBarBlinkTimesNumber;

    Switch switchEnableFlash;

    LinearLayout linFlashAndFlashSpeed;

    /**
     * All views are looked up from the given layout before anything else, because
     * onEnableFlashAndSpeedFlash and every listener below touch them. The context is used for
     * preferences, string resources and broadcasts.
     */
    public SpeedManager(final Context context, LinearLayout linearLayout)
    {
        this.context = context;

        tvOnLengthNumber = linearLayout.findViewById(R.id.onLengthTextView);
        seekBarOnLengthNumber = linearLayout.findViewById(R.id.onLengthSeekBar);
        tvOffLengthNumber = linearLayout.findViewById(R.id.offLengthTextView);
        seekBarOffLengthNumber = linearLayout.findViewById(R.id.offLengthSeekBar);
        tvBlinkTimesNumber = linearLayout.findViewById(R.id.blinkTimesTextVie);
        seekBarBlinkTimesNumber = linearLayout.findViewById(R.id.blinkTimesSeekBar);

        tvStartTest = linearLayout.findViewById(R.id.startTestTextView);

        linFlashAndFlashSpeed = linearLayout.findViewById(R.id.linFlashAndFlashSpeed);

        switchEnableFlash = linearLayout.findViewById(R.id.disableFlashSwitch);
        // The checked state is set before the listener is attached, so restoring the saved value
        // neither saves it again nor runs the listener. The next call applies the enabled look
        // directly instead.
        switchEnableFlash.setChecked(SharedPreferenceUtils.isENABLE_FLASH_AND_SPEED_FLASH(context));
        onEnableFlashAndSpeedFlash(SharedPreferenceUtils.isENABLE_FLASH_AND_SPEED_FLASH(context));
        switchEnableFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                SharedPreferenceUtils.onSAVE_ENABLE_FLASH_AND_SPEED_FLASH(context, b);
                onEnableFlashAndSpeedFlash(b);
            }
        });
        // progress steps of 50 ms, starting at 50 ms
        seekBarOnLengthNumber.setMax(19);
        // Stored milliseconds map to progress as (ms - 50) / 50: 150 ms gives progress 2, and with
        // a max of 19 the bar covers 50 to 1000 ms. Integer division truncates any stored value
        // that is not a multiple of 50.
        int correctStartProgress = (SharedPreferenceUtils.getSPEED_ON_LENGTH_NUMBER(context) - 50) / 50;
        seekBarOnLengthNumber.setProgress(correctStartProgress);
        tvOnLengthNumber.setText(String.valueOf(SharedPreferenceUtils.getSPEED_ON_LENGTH_NUMBER(context)) + "ms");
        seekBarOnLengthNumber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b)
            {
                // Only user drags are handled. Programmatic setProgress calls, such as those in
                // onResetAll, leave the preference and the label to the caller.
                if (b)
                {
                    // This is the inverse of the start mapping. Progress 2 becomes 2 * 50 + 50 =
                    // 150 ms, and the top step 19 becomes 1000 ms, which is both shown and saved.
                    progress = progress * 50 + 50;
                    tvOnLengthNumber.setText(String.valueOf(progress) + "ms");
                    SharedPreferenceUtils.onSAVE_SPEED_ON_LENGTH_NUMBER(context, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        // The off length uses the same 50 ms steps and the same 50 to 1000 ms range as the on
        // length.
        seekBarOffLengthNumber.setMax(19);
        correctStartProgress = (SharedPreferenceUtils.getSPEED_OFF_LENGTH_NUMBER(context) - 50) / 50;
        seekBarOffLengthNumber.setProgress(correctStartProgress);
        tvOffLengthNumber.setText(String.valueOf(SharedPreferenceUtils.getSPEED_OFF_LENGTH_NUMBER(context)) + "ms");
        seekBarOffLengthNumber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b)
            {
                if (b)
                {
                    progress = progress * 50 + 50;
                    tvOffLengthNumber.setText(String.valueOf(progress) + "ms");
                    SharedPreferenceUtils.onSAVE_SPEED_OFF_LENGTH_NUMBER(context, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        // The blink count is stored one higher than the progress, so a max of 39 covers 1 to 40
        // blinks, and a stored 10 sets progress 9.
        seekBarBlinkTimesNumber.setMax(39);
        correctStartProgress = SharedPreferenceUtils.getSPEED_BLINK_TIMES(context) - 1;
        seekBarBlinkTimesNumber.setProgress(correctStartProgress);
        // The label is singular only for exactly one blink.
        tvBlinkTimesNumber.setText(SharedPreferenceUtils.getSPEED_BLINK_TIMES(context) + (SharedPreferenceUtils.getSPEED_BLINK_TIMES(context) == 1 ? " time" : " times"));
        seekBarBlinkTimesNumber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b)
            {
                if (b)
                {
                    int correctProgress = progress + 1;
                    // Progress 0 means one blink, so the singular check runs on the raw progress
                    // rather than the shifted count.
                    tvBlinkTimesNumber.setText(String.valueOf(correctProgress) + (progress == 0 ? " time" : " times"));
                    SharedPreferenceUtils.onSAVE_SPEED_BLINK_TIMES(context, correctProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        tvStartTest.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The button's own text holds the test state. If it shows the start label, a click
                // sends the start action and swaps to the stop label. Any other text sends the end
                // action and restores the start label. The comparison ignores case.
                if (tvStartTest.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.start_test)))
                {
                    // This is sent through the application context, and the receiver registered
                    // below also lists this action in its filter.
                    context.getApplicationContext().sendBroadcast(new Intent(BackgroundService.ENABLE_MANAGER_START_TEST_SPEED_ACTION));

                    tvStartTest.setText(context.getResources().getString(R.string.stop_test));
                } else
                {
                    context.getApplicationContext().sendBroadcast(new Intent(BackgroundService.ENABLE_MANAGER_END_TEST_SPEED_ACTION));

                    tvStartTest.setText(context.getResources().getString(R.string.start_test));
                }
            }
        });

        // Besides phone-state changes, the filter takes the start and end actions for app
        // announcements, speed tests and sound tests.
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(BackgroundService.APP_NOTIFICATION_START_ACTION);
        filter.addAction(BackgroundService.APP_NOTIFICATION_END_ACTION);
        filter.addAction(BackgroundService.ENABLE_MANAGER_START_TEST_SPEED_ACTION);
        filter.addAction(BackgroundService.ENABLE_MANAGER_END_TEST_SPEED_ACTION);
        filter.addAction(BackgroundService.ENABLE_MANAGER_START_TEST_SOUND_ACTION);
        filter.addAction(BackgroundService.ENABLE_MANAGER_END_TEST_SOUND_ACTION);
        newCallIncomingBroadcastReceiver = new BroadcastReceiver()
        {
            // These receiver-owned flags record whether this receiver itself greyed out the button
            // for an announcement or a ringing call, so only the matching later event restores it.
            boolean isRinging = false, isStartAppNotification = false;

            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                // When an announcement starts, the button is reset to the start label, dimmed to
                // half alpha and disabled. The flag lets the matching end action undo this.
                if (action.equalsIgnoreCase(BackgroundService.APP_NOTIFICATION_START_ACTION))
                {
                    isStartAppNotification = true;

                    tvStartTest.setText(context.getResources().getString(R.string.start_test));
                    tvStartTest.setAlpha(0.5f);
                    tvStartTest.setClickable(false);
                    tvStartTest.setEnabled(false);


                } else if (action.equalsIgnoreCase(BackgroundService.APP_NOTIFICATION_END_ACTION))
                {
                    // The end action re-enables the button only if this receiver saw a start
                    // action first; an end with no prior start changes nothing.
                    if (isStartAppNotification)
                    {
                        tvStartTest.setAlpha(1f);
                        tvStartTest.setClickable(switchEnableFlash.isChecked());
                        tvStartTest.setEnabled(switchEnableFlash.isChecked());

                        isStartAppNotification = false;
                    }
                } else if (action.equalsIgnoreCase(BackgroundService.ENABLE_MANAGER_START_TEST_SOUND_ACTION))
                {
                    // A running sound test disables the speed test button in the same way. Its end
                    // action re-enables the button, with no flag, if the flash switch is on.
                    tvStartTest.setText(context.getResources().getString(R.string.start_test));
                    tvStartTest.setAlpha(0.5f);
                    tvStartTest.setClickable(false);
                    tvStartTest.setEnabled(false);
                } else if (action.equalsIgnoreCase(BackgroundService.ENABLE_MANAGER_END_TEST_SOUND_ACTION))
                {
                    tvStartTest.setAlpha(1f);
                    tvStartTest.setClickable(switchEnableFlash.isChecked());
                    tvStartTest.setEnabled(switchEnableFlash.isChecked());
                } else
                {
                    // Every other action lands here, including the phone-state change and the two
                    // speed-test actions that have no branch of their own. The call state is read
                    // fresh from TelephonyManager, not from the intent.
                    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                    int callState = telephony.getCallState();

                    switch (callState)
                    {
                        // Any state other than ringing, such as idle or off-hook, restores the
                        // button only when this receiver had disabled it for a ringing call.
                        default:
                            if (isRinging)
                            {
                                tvStartTest.setAlpha(1f);
                                tvStartTest.setClickable(switchEnableFlash.isChecked());
                                tvStartTest.setEnabled(switchEnableFlash.isChecked());

                                isRinging = false;
                            }
                            break;
                        // Whether the button is blocked depends on
                        // Utils.isCanAnnounceWithSettings. When that returns false, the button is
                        // left as it is and isRinging stays unchanged.
                        case TelephonyManager.CALL_STATE_RINGING:
                            // incoming call: block the test while it rings
                            if (Utils.isCanAnnounceWithSettings(context))
                            {
                                tvStartTest.setText(context.getResources().getString(R.string.start_test));
                                tvStartTest.setAlpha(0.5f);
                                tvStartTest.setClickable(false);
                                tvStartTest.setEnabled(false);

                                isRinging = true;
                            }
                            break;
                    }
                }
            }
        };
        // Registration uses the application context, not the context passed in, and happens once
        // per constructor call; onDestroy unregisters it.
        context.getApplicationContext().registerReceiver(newCallIncomingBroadcastReceiver, filter);
    }

    public void onDestroy()
    {
        context.getApplicationContext().unregisterReceiver(newCallIncomingBroadcastReceiver);
    }

    /**
     * Toggles the whole flash block together: the container, the test button and all three seek
     * bars share one enabled state, and the container drops to half alpha when off. It is called
     * at construction, on each switch change and from onResetAll.
     */
    private void onEnableFlashAndSpeedFlash(boolean isEnable)
    {
        if(isEnable)
        {
            linFlashAndFlashSpeed.setEnabled(true);
            linFlashAndFlashSpeed.setClickable(true);
            linFlashAndFlashSpeed.setAlpha(1f);

            tvStartTest.setClickable(true);
            tvStartTest.setEnabled(true);

            seekBarBlinkTimesNumber.setClickable(true);
            seekBarBlinkTimesNumber.setEnabled(true);
            seekBarOnLengthNumber.setClickable(true);
            seekBarOnLengthNumber.setEnabled(true);
            seekBarOffLengthNumber.setClickable(true);
            seekBarOffLengthNumber.setEnabled(true);
        } else
        {
            linFlashAndFlashSpeed.setEnabled(false);
            linFlashAndFlashSpeed.setClickable(false);
            linFlashAndFlashSpeed.setAlpha(0.5f);

            tvStartTest.setClickable(false);
            tvStartTest.setEnabled(false);

            seekBarBlinkTimesNumber.setClickable(false);
            seekBarBlinkTimesNumber.setEnabled(false);
            seekBarOnLengthNumber.setClickable(false);
            seekBarOnLengthNumber.setEnabled(false);
            seekBarOffLengthNumber.setClickable(false);
            seekBarOffLengthNumber.setEnabled(false);
        }
    }

    /**
     * Defaults are written to preferences first and then read back, so the views show exactly what
     * is stored. 150 ms gives progress 2 on both length bars, and 10 blinks gives progress 9.
     */
    public void onResetAll()
    {
        // on length
        SharedPreferenceUtils.onSAVE_SPEED_ON_LENGTH_NUMBER(context, 150);
        // off length
        SharedPreferenceUtils.onSAVE_SPEED_OFF_LENGTH_NUMBER(context, 150);
        // blink times
        SharedPreferenceUtils.onSAVE_SPEED_BLINK_TIMES(context, 10);
        // enable flash
        SharedPreferenceUtils.onSAVE_ENABLE_FLASH_AND_SPEED_FLASH(context, true);

        // These setProgress calls do not come from the user, so the listeners skip them and the
        // labels are set here explicitly.
        int correctStartProgress = (SharedPreferenceUtils.getSPEED_ON_LENGTH_NUMBER(context) - 50) / 50;
        seekBarOnLengthNumber.setProgress(correctStartProgress);
        tvOnLengthNumber.setText(String.valueOf(SharedPreferenceUtils.getSPEED_ON_LENGTH_NUMBER(context)) + "ms");

        correctStartProgress = (SharedPreferenceUtils.getSPEED_OFF_LENGTH_NUMBER(context) - 50) / 50;
        seekBarOffLengthNumber.setProgress(correctStartProgress);
        tvOffLengthNumber.setText(String.valueOf(SharedPreferenceUtils.getSPEED_OFF_LENGTH_NUMBER(context)) + "ms");

        correctStartProgress = SharedPreferenceUtils.getSPEED_BLINK_TIMES(context) - 1;
        seekBarBlinkTimesNumber.setProgress(correctStartProgress);
        tvBlinkTimesNumber.setText(SharedPreferenceUtils.getSPEED_BLINK_TIMES(context) + (SharedPreferenceUtils.getSPEED_BLINK_TIMES(context) == 1 ? " time" : " times"));

        // setChecked fires the switch listener only when the checked state changes, which is why
        // the next line applies the enabled look again directly.
        switchEnableFlash.setChecked(SharedPreferenceUtils.isENABLE_FLASH_AND_SPEED_FLASH(context));
        onEnableFlashAndSpeedFlash(SharedPreferenceUtils.isENABLE_FLASH_AND_SPEED_FLASH(context));
    }

    /**
     * Declared here but assigned in the constructor, where this receiver is registered.
     */
    private BroadcastReceiver newCallIncomingBroadcastReceiver;
}
