/*
 * Binds the disable-flash settings section to SharedPreferenceUtils: a screen-on switch, and a
 * battery-threshold bar with a percent label. The constructor seeds every view from storage before
 * attaching listeners, so loading does not write back. After that, each switch toggle and each bar
 * change is saved at once, and onResetAll restores the defaults of off and 15%.
 */
package sms.notification.callernameannouncer.managers;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import sms.notification.callernameannouncer.R;
import sms.notification.callernameannouncer.commons.SharedPreferenceUtils;

public class DisableFlashManager {

    Context context;
    Switch switchWhenTheScreenOn;
    LinearLayout linWhenBatteryBelow;
    TextView tvWhenBatteryBelow;
    SeekBar seekBarWhenBatteryBelow;

    public DisableFlashManager(Context context, LinearLayout linDisableFlash) {

        this.context = context;

        switchWhenTheScreenOn = linDisableFlash.findViewById(R.id.whenTheScreenOnSwitch);
        linWhenBatteryBelow = linDisableFlash.findViewById(R.id.whenBatterBelowLin);
        tvWhenBatteryBelow = linDisableFlash.findViewById(R.id.whenBatteryBelowTextView);
        seekBarWhenBatteryBelow = linDisableFlash.findViewById(R.id.whenBatteryBelowSeekBar);

        switchWhenTheScreenOn.setChecked(SharedPreferenceUtils.isDISABLE_FLASH_WHEN_THE_SCREEN_ON(context));
        switchWhenTheScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferenceUtils.onSAVE_DISABLE_FLASH_WHEN_THE_SCREEN_ON(context, b);
            }
        });

        // The label is the stored number plus a percent sign, e.g. a stored 15 shows as "15%".
        tvWhenBatteryBelow.setText(String.valueOf(SharedPreferenceUtils.getDISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER(context)) + "%");
        // Progress is set before the max, but a SeekBar's default max is already 100, so a stored
        // value up to 100 is shown as is.
        seekBarWhenBatteryBelow.setProgress(SharedPreferenceUtils.getDISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER(context));
        seekBarWhenBatteryBelow.setMax(100);
        seekBarWhenBatteryBelow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tvWhenBatteryBelow.setText(String.valueOf(i) + "%");
                SharedPreferenceUtils.onSAVE_DISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER(context, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    public void onResetAll() {
        SharedPreferenceUtils.onSAVE_DISABLE_FLASH_WHEN_THE_SCREEN_ON(context, false);
        switchWhenTheScreenOn.setChecked(SharedPreferenceUtils.isDISABLE_FLASH_WHEN_THE_SCREEN_ON(context));
        // The setChecked and setProgress calls here also trigger the listeners, which save the
        // same values again. The label is set by hand as well, since setProgress fires nothing
        // when the bar already shows 15.
        SharedPreferenceUtils.onSAVE_DISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER(context, 15);
        tvWhenBatteryBelow.setText(String.valueOf(SharedPreferenceUtils.getDISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER(context)) + "%");
        seekBarWhenBatteryBelow.setProgress(SharedPreferenceUtils.getDISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER(context));

    }

}
