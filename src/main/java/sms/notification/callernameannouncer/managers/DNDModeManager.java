/*
 * Binds the do-not-disturb settings section, a switch plus start and end time labels, to
 * SharedPreferenceUtils. The constructor first loads the stored switch state and times into the
 * views and only then attaches listeners, so loading never writes anything back. A switch toggle
 * saves the new value, then dims or restores the time section through onEnableDND. Tapping the
 * settings text opens a 24-hour range time picker. onUpdateTimes shows and stores a pair of times,
 * and onResetAll returns everything to off and 00:00.
 */
package sms.notification.callernameannouncer.managers;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mcsoft.timerangepickerdialog.RangeTimePickerDialog;

import sms.notification.callernameannouncer.R;
import sms.notification.callernameannouncer.activities.BaseActivity;
import sms.notification.callernameannouncer.commons.SharedPreferenceUtils;

public class DNDModeManager {

    /**
     * Used for preference access and, cast to BaseActivity, to show the picker, so it must be a
     * BaseActivity or a tap on the settings text throws ClassCastException.
     */
    Context context;

    Switch switchDoNotDisturb;
    LinearLayout linDNDStartTime;
    TextView tvDNDStartTime;
    LinearLayout linDNDEndTime;
    TextView tvDNDEndTime;

    LinearLayout linDND;
    TextView tvTapToSettingsDND;

    public DNDModeManager(Context context, LinearLayout linDNDMode) {

        this.context = context;

        switchDoNotDisturb = linDNDMode.findViewById(R.id.doNotDisturbSwitch);
        linDNDStartTime = linDNDMode.findViewById(R.id.dndStartTimeLin);
        tvDNDStartTime = linDNDMode.findViewById(R.id.dndStartTimeTextView);
        linDNDEndTime = linDNDMode.findViewById(R.id.dndEndTimeLin);
        tvDNDEndTime = linDNDMode.findViewById(R.id.dndEndTimeTextView);
        linDND = linDNDMode.findViewById(R.id.linDND);
        tvTapToSettingsDND = linDNDMode.findViewById(R.id.tapToSettingsDNDTextView);

        tvDNDStartTime.setText(SharedPreferenceUtils.getDND_MODE_START_TIME(context));
        tvDNDEndTime.setText(SharedPreferenceUtils.getDND_MODE_END_TIME(context));

        onEnableDND(SharedPreferenceUtils.isDND_MODE_DO_NOT_DISTURB_ON(context));
        switchDoNotDisturb.setChecked(SharedPreferenceUtils.isDND_MODE_DO_NOT_DISTURB_ON(context));
        // The listener saves first and then re-reads the preference, so the dimming always follows
        // what was stored rather than the raw argument.
        switchDoNotDisturb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferenceUtils.onSAVE_DND_MODE_DO_NOT_DISTURB_ON(context, b);
                onEnableDND(SharedPreferenceUtils.isDND_MODE_DO_NOT_DISTURB_ON(context));
            }
        });

        tvTapToSettingsDND.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Setup TimePicker
                RangeTimePickerDialog rangeTimePickerDialog = new RangeTimePickerDialog();
                // Create instance
                rangeTimePickerDialog.newInstance();
                // Set Radius
                rangeTimePickerDialog.setRadiusDialog(20);
                // Set is 24 hour view
                rangeTimePickerDialog.setIs24HourView(true);
                rangeTimePickerDialog.setColorBackgroundHeader(R.color.colorPrimary);
                rangeTimePickerDialog.setColorTextButton(R.color.colorPrimaryDark);

                // Show with the activity's fragment manager
                rangeTimePickerDialog.show(((BaseActivity) context).getFragmentManager(), "");

            }
        });


    }

    /**
     * On is full opacity with the section and the tap-to-set text clickable. Off is half alpha
     * with both unclickable, so the picker cannot be opened while DND is off.
     */
    private void onEnableDND(boolean enable) {
        if (enable) {
            linDND.setAlpha(1.0f);
            linDND.setClickable(true);
            linDND.setEnabled(true);

            tvTapToSettingsDND.setClickable(true);
            tvTapToSettingsDND.setEnabled(true);
        } else {
            linDND.setAlpha(0.5f);
            linDND.setClickable(false);
            linDND.setEnabled(false);
            tvTapToSettingsDND.setClickable(false);
            tvTapToSettingsDND.setEnabled(false);
        }
    }

    /**
     * The labels are set before saving, and any exception is caught and dropped, so steps that ran
     * before a failure stay in effect.
     */
    public void onUpdateTimes(String startTime, String endTime) {
        try {
            tvDNDStartTime.setText(startTime);
            tvDNDEndTime.setText(endTime);
            SharedPreferenceUtils.onSAVE_DND_MODE_START_TIME(context, startTime);
            SharedPreferenceUtils.onSAVE_DND_MODE_END_TIME(context, endTime);
        } catch (Exception ex) {

        }
    }

    public void onResetAll(){
        SharedPreferenceUtils.onSAVE_DND_MODE_DO_NOT_DISTURB_ON(context, false);
        // If the switch was on, setChecked(false) fires its listener, which saves false again and
        // dims the section. If it was already off nothing fires, and the section is already
        // dimmed.
        switchDoNotDisturb.setChecked(SharedPreferenceUtils.isDND_MODE_DO_NOT_DISTURB_ON(context));
        SharedPreferenceUtils.onSAVE_DND_MODE_START_TIME(context, "00:00");
        SharedPreferenceUtils.onSAVE_DND_MODE_END_TIME(context,"00:00");
        tvDNDStartTime.setText(SharedPreferenceUtils.getDND_MODE_START_TIME(context));
        tvDNDEndTime.setText(SharedPreferenceUtils.getDND_MODE_END_TIME(context));
    }

}
