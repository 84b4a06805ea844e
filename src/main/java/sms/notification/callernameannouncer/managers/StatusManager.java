/*
 * Wires the status panel: three rows open the call, SMS and app-selection settings screens, and
 * each row has a switch that saves an on/off preference and dims or restores the row. Turning the
 * SMS switch on asks MainActivity for notification access. Turning the apps switch on opens the
 * app selection screen for a result. onCheckSwitchNotificationForApps ties the SMS switch to the
 * apps value, and onResetAll writes the defaults back through the same switches.
 */
package sms.notification.callernameannouncer.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import sms.notification.callernameannouncer.MainActivity;
import sms.notification.callernameannouncer.R;
import sms.notification.callernameannouncer.activities.CallSettingsActivity;
import sms.notification.callernameannouncer.activities.SMSSettingsActivity;
import sms.notification.callernameannouncer.activities.SelectAppsActivity;
import sms.notification.callernameannouncer.commons.SharedPreferenceUtils;

public class StatusManager
{
    Context context;
    LinearLayout linIncomingCall, linIncomingSMS, linNotificationForApps;
    Switch switchIncomingCall, switchIncomingSMS, switchNotificationForApps;

    MainActivity mainActivity;

    public StatusManager(final Context context, MainActivity mainActivity, LinearLayout linearLayout)
    {
        this.context = context;
        this.mainActivity = mainActivity;

        linIncomingCall = linearLayout.findViewById(R.id.linNewCallComing);
        switchIncomingCall = linearLayout.findViewById(R.id.incomingCallSwitch);

        linIncomingSMS = linearLayout.findViewById(R.id.linNewMessage);
        switchIncomingSMS = linearLayout.findViewById(R.id.newMessageSwitch);

        linNotificationForApps = linearLayout.findViewById(R.id.linNotificationsForApps);
        switchNotificationForApps = linearLayout.findViewById(R.id.notificationForAppsSwitch);

        // Each row click starts its settings screen with the given context. A dimmed row is also
        // disabled and not clickable.
        linIncomingCall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, CallSettingsActivity.class);
                context.startActivity(intent);
            }
        });

        linIncomingSMS.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, SMSSettingsActivity.class);
                context.startActivity(intent);
            }
        });

        linNotificationForApps.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, SelectAppsActivity.class);
                context.startActivity(intent);
            }
        });
        // This runs before the switch listeners are attached, so it sets the apps and SMS switches
        // and rows without saving anything. The SMS switch and row are then re-set from its own
        // preference just below.
        onCheckSwitchNotificationForApps(SharedPreferenceUtils.isNOTIFICATION_FOR_APPS_TURN_ON(context));

        // The switch is checked before its listener is attached, so the restored value is not
        // saved again; its row is set to match here.
        switchIncomingCall.setChecked(SharedPreferenceUtils.isINCOMING_CALL_NOTIFICATION_TURN_ON(context));
        onEnableLinIncomingCall(switchIncomingCall.isChecked());
        switchIncomingCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                SharedPreferenceUtils.onSAVE_INCOMING_CALL_NOTIFICATION_TURN_ON(context, b);
                onEnableLinIncomingCall(b);
            }
        });

        switchIncomingSMS.setChecked(SharedPreferenceUtils.isINCOMING_SMS_NOTIFICATION_TURN_ON(context));
        onEnableLinIncomingSMS(switchIncomingSMS.isChecked());
        switchIncomingSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                SharedPreferenceUtils.onSAVE_INCOMING_SMS_NOTIFICATION_TURN_ON(context, b);
                onEnableLinIncomingSMS(b);

                // Only when switching on: if MainActivity reports that notification access is not
                // enabled, its dialog is built and shown.
                if (b)
                {
                    if (!mainActivity.isNotificationServiceEnabled())
                        mainActivity.buildNotificationServiceAlertDialog().show();
                }
            }
        });

        switchNotificationForApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                SharedPreferenceUtils.onSAVE_NOTIFICATION_FOR_APPS_TURN_ON(context, b);
                onEnableLinNotificationForApps(b);
                // Turning the switch on opens the app selection screen for a result with the
                // notification-access request code, which MainActivity's result handler matches.
                // If the context is not an Activity, nothing is opened.
                if(b)
                {
                    Intent intent = new Intent(context, SelectAppsActivity.class);
                    if (context instanceof Activity)
                    {
                        ((Activity) context).startActivityForResult(intent, MainActivity.REQUEST_ACCESS_NOTIFICATION_CODE);
                    }
                }
            }
        });
    }

    /**
     * Sets the apps switch and the SMS switch to the same value and updates both rows. After
     * construction the listeners are attached, so a change here also saves both preferences. When
     * turning on, it may open the app selection screen and the notification-access dialog.
     */
    public void onCheckSwitchNotificationForApps(boolean value)
    {
        switchNotificationForApps.setChecked(value);
        onEnableLinNotificationForApps(value);

        switchIncomingSMS.setChecked(value);
        onEnableLinIncomingSMS(value);
    }

    /**
     * The row helpers share one pattern: full alpha, clickable and enabled when true; half alpha,
     * not clickable and disabled when false.
     */
    public void onEnableLinNotificationForApps(boolean value)
    {
        if (value)
        {
            linNotificationForApps.setAlpha(1f);
            linNotificationForApps.setClickable(true);
            linNotificationForApps.setEnabled(true);
        } else
        {
            linNotificationForApps.setAlpha(0.5f);
            linNotificationForApps.setClickable(false);
            linNotificationForApps.setEnabled(false);
        }
    }

    public void onEnableLinIncomingCall(boolean value)
    {
        if (value)
        {
            linIncomingCall.setAlpha(1f);
            linIncomingCall.setClickable(true);
            linIncomingCall.setEnabled(true);
        } else
        {
            linIncomingCall.setAlpha(0.5f);
            linIncomingCall.setClickable(false);
            linIncomingCall.setEnabled(false);
        }
    }

    public void onEnableLinIncomingSMS(boolean value)
    {
        if (value)
        {
            linIncomingSMS.setAlpha(1f);
            linIncomingSMS.setClickable(true);
            linIncomingSMS.setEnabled(true);
        } else
        {
            linIncomingSMS.setAlpha(0.5f);
            linIncomingSMS.setClickable(false);
            linIncomingSMS.setEnabled(false);
        }
    }

    /**
     * Order matters. Saving false and calling onCheckSwitchNotificationForApps turns both the apps
     * and SMS switches off. Then the call and SMS defaults are saved and the switches are re-read
     * from storage. If the call switch was off, its listener fires here, saves true again and
     * restores its row.
     */
    public void onResetAll()
    {
        // notification for apps OFF
        SharedPreferenceUtils.onSAVE_NOTIFICATION_FOR_APPS_TURN_ON(context, false);
        onCheckSwitchNotificationForApps(false);
        // incoming call ON
        SharedPreferenceUtils.onSAVE_INCOMING_CALL_NOTIFICATION_TURN_ON(context, true);
        // incoming SMS OFF
        SharedPreferenceUtils.onSAVE_INCOMING_SMS_NOTIFICATION_TURN_ON(context, false);

        switchIncomingCall.setChecked(SharedPreferenceUtils.isINCOMING_CALL_NOTIFICATION_TURN_ON(context));
        switchIncomingSMS.setChecked(SharedPreferenceUtils.isINCOMING_SMS_NOTIFICATION_TURN_ON(context));
    }

}
