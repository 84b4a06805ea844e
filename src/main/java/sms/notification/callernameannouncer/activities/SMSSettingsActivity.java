/*
 * Shows the SMS announcement settings and writes every change straight back to
 * SMSSettingsSharedPreferenceUtils, so there is no save step. onCreate finds three switches and
 * two text fields, fills them from the stored values, and only then attaches listeners. Switch
 * changes are saved at once. Text edits are debounced: each field's text is trimmed and saved 500
 * ms after its last keystroke, from a java.util.Timer background thread. The activity keeps no
 * state of its own beyond these view references.
 */
package sms.notification.callernameannouncer.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import java.util.Timer;
import java.util.TimerTask;

import sms.notification.callernameannouncer.R;
import sms.notification.callernameannouncer.commons.SMSSettingsSharedPreferenceUtils;

public class SMSSettingsActivity extends BaseActivity {
    private Switch switchSpeakSenderSMSName;
    private Switch switchSpeakUnknownNumber;
    private Switch switchSpeakSMSContentMessage;
    private EditText edtSpeakBeforeName;
    private EditText edtSpeakBeforeContentMessageName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_settings);
        onAddBackListener();

        switchSpeakSenderSMSName = findViewById(R.id.speakSenderSMSNameSwitch);
        switchSpeakUnknownNumber = findViewById(R.id.speakUnknownNumberSwitch);
        switchSpeakSMSContentMessage = findViewById(R.id.speakSMSContentMessageSwitch);
        edtSpeakBeforeName = findViewById(R.id.edtSpeakBeforeName);
        edtSpeakBeforeContentMessageName = findViewById(R.id.edtSpeakBeforeContentMessageName);

        // The stored states are restored before the listeners below are attached, so these
        // setChecked calls never trigger a save of the same value back to preferences.
        switchSpeakSenderSMSName.setChecked(SMSSettingsSharedPreferenceUtils.isSMS_SETTINGS_SPEAK_CALLER_NAME(this));
        switchSpeakUnknownNumber.setChecked(SMSSettingsSharedPreferenceUtils.isSMS_SETTINGS_SPEAK_UNKNOWN_NUMBER(this));
        switchSpeakSMSContentMessage.setChecked(SMSSettingsSharedPreferenceUtils.isSMS_SETTINGS_SPEAK_SMS_CONTENT_MESSAGE(this));

        // Each switch writes its new state on every toggle, with no batching or confirmation.
        switchSpeakSenderSMSName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SMSSettingsSharedPreferenceUtils.onSAVE_SMS_SETTINGS_SPEAK_CALLER_NAME(SMSSettingsActivity.this, isChecked);
            }
        });

        switchSpeakUnknownNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SMSSettingsSharedPreferenceUtils.onSAVE_SMS_SETTINGS_SPEAK_UNKNOWN_NUMBER(SMSSettingsActivity.this, isChecked);
            }
        });

        switchSpeakSMSContentMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SMSSettingsSharedPreferenceUtils.onSAVE_SMS_SETTINGS_SPEAK_SMS_CONTENT_MESSAGE(SMSSettingsActivity.this, isChecked);
            }
        });

        edtSpeakBeforeName.setText(SMSSettingsSharedPreferenceUtils.getSMS_SETTINGS_SPEAK_BEFORE_NAME(this));
        // Moves the cursor to the end of the restored text so typing appends to it; for an empty
        // stored value the length is 0 and the cursor sits at the start.
        edtSpeakBeforeName.setSelection(edtSpeakBeforeName.getText().length());

        edtSpeakBeforeContentMessageName.setText(SMSSettingsSharedPreferenceUtils.getSMS_SETTINGS_SPEAK_BEFORE_CONTENT_MESSAGE(this));

        edtSpeakBeforeName.addTextChangedListener(new TextWatcher() {
            // Each watcher has its own timer. A cancelled java.util.Timer cannot schedule again,
            // which is why onTextChanged replaces it with a new one on every edit.
            private Timer timer = new Timer();
            private final long DELAY = 500;

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Debounce: every edit cancels the pending save and schedules a fresh one DELAY ms
                // later. If 'i' is typed 200 ms after 'H', the save planned for 500 ms is
                // cancelled and replaced by one at 700 ms, so only 'Hi' is written.
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // This runs on the Timer's thread, not the UI thread, and reads
                                // the field when it fires, so the saved value is whatever the
                                // field holds then, trimmed; for example, ' Hi ' is stored as
                                // 'Hi'.
                                if (edtSpeakBeforeName.getText() != null && edtSpeakBeforeName.getText().toString() != null) {
                                    SMSSettingsSharedPreferenceUtils.onSAVE_SMS_SETTINGS_SPEAK_BEFORE_NAME(SMSSettingsActivity.this, edtSpeakBeforeName.getText().toString().trim());
                                } else {
                                    SMSSettingsSharedPreferenceUtils.onSAVE_SMS_SETTINGS_SPEAK_BEFORE_NAME(SMSSettingsActivity.this, "");
                                }

                            }
                        },
                        DELAY
                );
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtSpeakBeforeContentMessageName.addTextChangedListener(new TextWatcher() {
            // Same debounce scheme as the name field, but with its own timer, so edits in one
            // field never cancel the other field's pending save.
            private Timer timer = new Timer();
            private final long DELAY = 500;

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                if (edtSpeakBeforeContentMessageName.getText() != null && edtSpeakBeforeContentMessageName.getText().toString() != null) {
                                    SMSSettingsSharedPreferenceUtils.onSAVE_SMS_SETTINGS_SPEAK_BEFORE_CONTENT_MESSAGE(SMSSettingsActivity.this, edtSpeakBeforeContentMessageName.getText().toString().trim());
                                } else {
                                    SMSSettingsSharedPreferenceUtils.onSAVE_SMS_SETTINGS_SPEAK_BEFORE_CONTENT_MESSAGE(SMSSettingsActivity.this, edtSpeakBeforeContentMessageName.getText().toString().trim());
                                }
                            }
                        },
                        DELAY
                );
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }
}
