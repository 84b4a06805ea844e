/*
 * Binds three switches, for normal, vibrate and silent ringer modes, each to its own
 * SharedPreferenceUtils flag. The constructor sets each switch from storage before attaching its
 * listener, so loading writes nothing. After that, every toggle saves its new state straight away.
 * onResetAll stores true for all three and then reloads the switches from storage.
 */
package sms.notification.callernameannouncer.managers;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import sms.notification.callernameannouncer.R;
import sms.notification.callernameannouncer.commons.SharedPreferenceUtils;

public class EnableManager {

    Context context;
    Switch switchEnableNormalMode;
    Switch switchEnableVibrateMode;
    Switch switchEnableSilentMode;

    public EnableManager(Context context, LinearLayout linEnableMode) {

        this.context = context;

        switchEnableNormalMode = linEnableMode.findViewById(R.id.enableNormalModeSwitch);
        switchEnableVibrateMode = linEnableMode.findViewById(R.id.enableVibrateModeSwitch);
        switchEnableSilentMode = linEnableMode.findViewById(R.id.enableSilentModeSwitch);

        // Listeners are attached only after these calls; if they came first, each setChecked that
        // changed a switch would save back the value it had just read.
        switchEnableNormalMode.setChecked(SharedPreferenceUtils.isENABLE_NORMAL_MODE_TURN_ON(context));
        switchEnableVibrateMode.setChecked(SharedPreferenceUtils.isENABLE_VIBRATE_MODE_TURN_ON(context));
        switchEnableSilentMode.setChecked(SharedPreferenceUtils.isENABLE_SILENT_MODE_TURN_ON(context));

        switchEnableNormalMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferenceUtils.onSAVE_ENABLE_NORMAL_MODE_TURN_ON(context, b);
            }
        });

        switchEnableVibrateMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferenceUtils.onSAVE_ENABLE_VIBRATE_MODE_TURN_ON(context, b);
            }
        });

        switchEnableSilentMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferenceUtils.onSAVE_ENABLE_SILENT_MODE_TURN_ON(context, b);
            }
        });

    }

    /**
     * Preferences are written first, and the switches then re-read them. Each setChecked that
     * flips a switch fires its listener, which saves true a second time, so all three end up
     * stored as on either way.
     */
    public void onResetAll() {
        SharedPreferenceUtils.onSAVE_ENABLE_NORMAL_MODE_TURN_ON(context, true);
        SharedPreferenceUtils.onSAVE_ENABLE_VIBRATE_MODE_TURN_ON(context, true);
        SharedPreferenceUtils.onSAVE_ENABLE_SILENT_MODE_TURN_ON(context, true);
        switchEnableNormalMode.setChecked(SharedPreferenceUtils.isENABLE_NORMAL_MODE_TURN_ON(context));
        switchEnableVibrateMode.setChecked(SharedPreferenceUtils.isENABLE_VIBRATE_MODE_TURN_ON(context));
        switchEnableSilentMode.setChecked(SharedPreferenceUtils.isENABLE_SILENT_MODE_TURN_ON(context));
    }

}
