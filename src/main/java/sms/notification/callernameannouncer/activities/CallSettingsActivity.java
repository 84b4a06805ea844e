/*
 * Edits the call-announcement preferences: whether to speak the caller name, whether to speak
 * unknown numbers, how many times to announce, and the text spoken before and after the name. Each
 * control is first filled from CallSettingsSharedPreferenceUtils and only then given its listener,
 * so loading the stored values does not write them back. Switches and the seek bar save at once on
 * every change. The two text fields save trimmed text only after typing pauses for 500 ms.
 */
package sms.notification.callernameannouncer.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import sms.notification.callernameannouncer.R;
import sms.notification.callernameannouncer.commons.CallSettingsSharedPreferenceUtils;

public class CallSettingsActivity extends BaseActivity {

    private Switch switchSpeakCallerName;
    private Switch switchSpeakUnknownNumber;
    private SeekBar seekBarTimeToAnnounce;
    private TextView tvTimeToAnnounce;
    private EditText edtSpeakBeforeName;
    private EditText edtSpeakAfterName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_settings);

        onAddBackListener();
        switchSpeakCallerName = findViewById(R.id.speakCallerNameSwitch);
        switchSpeakUnknownNumber = findViewById(R.id.speakUnknownNumberSwitch);
        seekBarTimeToAnnounce = findViewById(R.id.timeToAnnounceSeekBar);
        tvTimeToAnnounce = findViewById(R.id.timeToAnnounceTextView);
        edtSpeakBeforeName = findViewById(R.id.edtSpeakBeforeName);
        edtSpeakAfterName = findViewById(R.id.edtSpeakAfterName);

        // setChecked runs before the listeners are attached, so restoring the stored state fires
        // no save.
        switchSpeakCallerName.setChecked(CallSettingsSharedPreferenceUtils.isCALL_SETTINGS_SPEAK_CALLER_NAME(this));
        switchSpeakUnknownNumber.setChecked(CallSettingsSharedPreferenceUtils.isCALL_SETTINGS_SPEAK_UNKNOWN_NUMBER(this));

        switchSpeakCallerName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CallSettingsSharedPreferenceUtils.onSAVE_CALL_SETTINGS_SPEAK_CALLER_NAME(CallSettingsActivity.this, b);
            }
        });

        switchSpeakUnknownNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CallSettingsSharedPreferenceUtils.onSAVE_CALL_SETTINGS_SPEAK_UNKNOWN_NUMBER(CallSettingsActivity.this, b);
            }
        });

        // Progress 0..9 maps to an announce count of 1..10 by adding one. A stored count of 3 is
        // shown as progress 2.
        seekBarTimeToAnnounce.setMax(9);
        tvTimeToAnnounce.setText(CallSettingsSharedPreferenceUtils.getCALL_SETTINGS_TIME_TO_ANNOUNCE(this) + " times");
        // Set before the change listener is attached, so this initial sync saves nothing.
        seekBarTimeToAnnounce.setProgress(CallSettingsSharedPreferenceUtils.getCALL_SETTINGS_TIME_TO_ANNOUNCE(this) - 1);

        seekBarTimeToAnnounce.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Saves on every progress step, including mid-drag. For example, progress
                        // 4 stores 5, and the label is then re-read from preferences rather than
                        // taken from i.
                        CallSettingsSharedPreferenceUtils.onSAVE_CALL_SETTINGS_TIME_TO_ANNOUNCE(CallSettingsActivity.this, i + 1);
                        tvTimeToAnnounce.setText(CallSettingsSharedPreferenceUtils.getCALL_SETTINGS_TIME_TO_ANNOUNCE(CallSettingsActivity.this) + " times");
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );
        edtSpeakBeforeName.setText(CallSettingsSharedPreferenceUtils.getCALL_SETTINGS_SPEAK_BEFORE_NAME(this));
        // Puts the cursor at the end of the restored text.
        edtSpeakBeforeName.setSelection(edtSpeakBeforeName.getText().length());
        edtSpeakAfterName.setText(CallSettingsSharedPreferenceUtils.getCALL_SETTINGS_SPEAK_AFTER_NAME(this));
        // Debounces saving. Each text change cancels the pending Timer and schedules a fresh one,
        // so only text left unchanged for DELAY ms is stored. For example, typing "Hi" quickly
        // gives a single save of "Hi" about 500 ms after the last key. A cancelled Timer cannot be
        // reused, which is why a new one is created each time.
        edtSpeakBeforeName.addTextChangedListener(new TextWatcher() {
            private final long DELAY = 500;
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // run executes on the Timer's own thread, not the UI thread, and
                                // reads the EditText from there. The stored value is trimmed, so "
                                // Hello " is saved as "Hello".
                                if (edtSpeakBeforeName.getText() != null && edtSpeakBeforeName.getText().toString() != null) {
                                    CallSettingsSharedPreferenceUtils.onSAVE_CALL_SETTINGS_SPEAK_BEFORE_NAME(CallSettingsActivity.this, edtSpeakBeforeName.getText().toString().trim());
                                } else {
                                    CallSettingsSharedPreferenceUtils.onSAVE_CALL_SETTINGS_SPEAK_BEFORE_NAME(CallSettingsActivity.this, "");
                                }
                            }
                        },
                        DELAY
                );
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });


        // Same 500 ms debounce as the field above, storing the trimmed after-name text.
        edtSpeakAfterName.addTextChangedListener(new TextWatcher() {
            private final long DELAY = 500; // milliseconds
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                if (edtSpeakAfterName.getText() != null && edtSpeakAfterName.getText().toString() != null) {
                                    CallSettingsSharedPreferenceUtils.onSAVE_CALL_SETTINGS_SPEAK_AFTER_NAME(CallSettingsActivity.this, edtSpeakAfterName.getText().toString().trim());
                                } else {
                                    CallSettingsSharedPreferenceUtils.onSAVE_CALL_SETTINGS_SPEAK_AFTER_NAME(CallSettingsActivity.this, edtSpeakAfterName.getText().toString().trim());
                                }
                            }
                        },
                        DELAY
                );
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });

    }
}
