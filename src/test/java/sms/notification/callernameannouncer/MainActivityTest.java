package sms.notification.callernameannouncer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import sms.notification.callernameannouncer.activities.AboutActivity;
import sms.notification.callernameannouncer.activities.CallSettingsActivity;
import sms.notification.callernameannouncer.activities.PolicyPrivacyActivity;
import sms.notification.callernameannouncer.activities.SMSSettingsActivity;
import sms.notification.callernameannouncer.activities.SelectAppsActivity;
import sms.notification.callernameannouncer.commons.SharedPreferenceUtils;
import sms.notification.callernameannouncer.services.BackgroundService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sms.notification.callernameannouncer.Phone.app;
import static sms.notification.callernameannouncer.Phone.sent;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    public static void grantNotificationAccess() {
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                "sms.notification.callernameannouncer/.NotificationListenerExampleService");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Switch switchOf(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(int id, int progress) {
        SeekBar seekBar = activity.findViewById(id);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
    }

    private String nextStarted() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startShowsTheStoredSettingsAndStartsTheServiceWhenSwitchedOn() {
        SharedPreferenceUtils.onSAVE_SPEED_ON_LENGTH_NUMBER(app(), 300);
        start();
        assertEquals("300ms", text(R.id.onLengthTextView));
        assertEquals("15%", text(R.id.whenBatteryBelowTextView));
        assertEquals(BackgroundService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        click(R.id.mainSwitch);
        assertFalse(SharedPreferenceUtils.isMAIN_FLASH_NOTIFICATION_TURN_ON(app()));
        start();
        assertFalse(switchOf(R.id.mainSwitch).isChecked());
        assertNull(shadowOf(app()).getNextStartedService());
        click(R.id.mainSwitch);
        assertEquals(BackgroundService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void statusPanelOpensItsScreensAndAsksForNotificationAccess() {
        start();
        click(R.id.linNewCallComing);
        assertEquals(CallSettingsActivity.class.getName(), nextStarted());

        click(R.id.newMessageSwitch);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(switchOf(R.id.newMessageSwitch).isChecked());
        assertFalse(SharedPreferenceUtils.isINCOMING_SMS_NOTIFICATION_TURN_ON(app()));

        click(R.id.notificationForAppsSwitch);
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectAppsActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(23982, forResult.requestCode);
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        assertFalse(SharedPreferenceUtils.isNOTIFICATION_FOR_APPS_TURN_ON(app()));
        assertFalse(switchOf(R.id.notificationForAppsSwitch).isChecked());

        grantNotificationAccess();
        click(R.id.notificationForAppsSwitch);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(switchOf(R.id.notificationForAppsSwitch).isChecked());
        click(R.id.newMessageSwitch);
        assertTrue(SharedPreferenceUtils.isINCOMING_SMS_NOTIFICATION_TURN_ON(app()));
        click(R.id.linNewMessage);
        assertEquals(SMSSettingsActivity.class.getName(), nextStarted());
        click(R.id.linNotificationsForApps);
        assertEquals(SelectAppsActivity.class.getName(), nextStarted());
    }

    @Test
    public void eachStatusRowFollowsItsOwnStoredSwitch() {
        SharedPreferenceUtils.onSAVE_INCOMING_CALL_NOTIFICATION_TURN_ON(app(), false);
        SharedPreferenceUtils.onSAVE_INCOMING_SMS_NOTIFICATION_TURN_ON(app(), true);
        start();
        assertFalse(activity.findViewById(R.id.linNewCallComing).isEnabled());
        assertTrue(activity.findViewById(R.id.linNewMessage).isEnabled());
        assertFalse(activity.findViewById(R.id.linNotificationsForApps).isEnabled());
    }

    @Test
    public void closingTheScreenUnregistersItsPanelsReceivers() {
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(BackgroundService.ENABLE_MANAGER_START_TEST_SOUND_ACTION)).isEmpty());
        assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(BackgroundService.ENABLE_MANAGER_START_TEST_SPEED_ACTION)).isEmpty());
    }

    @Test
    public void panelsSaveUserChangesAndTheirTestButtonsStartAndStop() {
        start();
        ((SeekBar) activity.findViewById(R.id.whenBatteryBelowSeekBar)).setProgress(30);
        assertEquals("30%", text(R.id.whenBatteryBelowTextView));
        assertEquals(30, SharedPreferenceUtils.getDISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER(app()));
        drag(R.id.onLengthSeekBar, 5);
        assertEquals("300ms", text(R.id.onLengthTextView));
        assertEquals(300, SharedPreferenceUtils.getSPEED_ON_LENGTH_NUMBER(app()));
        drag(R.id.blinkTimesSeekBar, 0);
        assertEquals("1 time", text(R.id.blinkTimesTextVie));
        drag(R.id.volumeSeekBar, 40);
        assertEquals("40%", text(R.id.volumeTextView));
        assertEquals(40, SharedPreferenceUtils.getSOUND_VOLUME_NUMBER(app()));
        ((SeekBar) activity.findViewById(R.id.pitchSeekBar)).setProgress(14);
        assertEquals("1.5", text(R.id.pitchTextView));
        assertEquals(1.5f, SharedPreferenceUtils.getSOUND_PITCH_NUMBER(app()), 0.001);
        click(R.id.enableSilentModeSwitch);
        assertFalse(SharedPreferenceUtils.isENABLE_SILENT_MODE_TURN_ON(app()));
        click(R.id.whenTheScreenOnSwitch);
        assertTrue(SharedPreferenceUtils.isDISABLE_FLASH_WHEN_THE_SCREEN_ON(app()));
        click(R.id.disableFlashSwitch);
        assertFalse(SharedPreferenceUtils.isENABLE_FLASH_AND_SPEED_FLASH(app()));
        assertFalse(activity.findViewById(R.id.startTestTextView).isEnabled());
        click(R.id.disableFlashSwitch);

        click(R.id.startTestTextView);
        assertTrue(sent(BackgroundService.ENABLE_MANAGER_START_TEST_SPEED_ACTION));
        assertEquals("Stop test", text(R.id.startTestTextView));
        assertFalse(activity.findViewById(R.id.startTestVolumeTextView).isEnabled());
        click(R.id.startTestTextView);
        assertTrue(sent(BackgroundService.ENABLE_MANAGER_END_TEST_SPEED_ACTION));
        assertEquals("Start test", text(R.id.startTestTextView));
        click(R.id.startTestVolumeTextView);
        assertTrue(sent(BackgroundService.ENABLE_MANAGER_START_TEST_SOUND_ACTION));
        assertEquals("Stop test", text(R.id.startTestVolumeTextView));
    }

    @Test
    public void doNotDisturbPickerShowsAndStoresTheChosenTimes() {
        start();
        click(R.id.doNotDisturbSwitch);
        assertTrue(SharedPreferenceUtils.isDND_MODE_DO_NOT_DISTURB_ON(app()));
        assertEquals(1f, activity.findViewById(R.id.linDND).getAlpha(), 0);
        click(R.id.tapToSettingsDNDTextView);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<TimePicker> pickers = new ArrayList<>();
        findTimePickers(dialog.getWindow().getDecorView(), pickers);
        pickers.get(0).setHour(22);
        pickers.get(0).setMinute(5);
        pickers.get(1).setHour(6);
        pickers.get(1).setMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("22:05", text(R.id.dndStartTimeTextView));
        assertEquals("06:30", text(R.id.dndEndTimeTextView));
        assertEquals("22:05", SharedPreferenceUtils.getDND_MODE_START_TIME(app()));
        assertEquals("06:30", SharedPreferenceUtils.getDND_MODE_END_TIME(app()));
    }

    private static void findTimePickers(View view, List<TimePicker> pickers) {
        if (view instanceof TimePicker) {
            pickers.add((TimePicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findTimePickers(((ViewGroup) view).getChildAt(i), pickers);
            }
        }
    }

    @Test
    public void resetAllRestoresEveryPanelsDefaults() {
        SharedPreferenceUtils.onSAVE_SPEED_ON_LENGTH_NUMBER(app(), 300);
        SharedPreferenceUtils.onSAVE_SOUND_VOLUME_NUMBER(app(), 40);
        SharedPreferenceUtils.onSAVE_ENABLE_SILENT_MODE_TURN_ON(app(), false);
        SharedPreferenceUtils.onSAVE_DISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER(app(), 30);
        SharedPreferenceUtils.onSAVE_DND_MODE_DO_NOT_DISTURB_ON(app(), true);
        SharedPreferenceUtils.onSAVE_DND_MODE_START_TIME(app(), "22:05");
        SharedPreferenceUtils.onSAVE_INCOMING_CALL_NOTIFICATION_TURN_ON(app(), false);
        start();
        shadowOf(activity).clickMenuItem(R.id.menuResetAll);
        assertEquals("150ms", text(R.id.onLengthTextView));
        assertEquals("100%", text(R.id.volumeTextView));
        assertEquals("15%", text(R.id.whenBatteryBelowTextView));
        assertEquals("00:00", text(R.id.dndStartTimeTextView));
        assertTrue(switchOf(R.id.enableSilentModeSwitch).isChecked());
        assertTrue(switchOf(R.id.incomingCallSwitch).isChecked());
        assertFalse(switchOf(R.id.doNotDisturbSwitch).isChecked());
        assertEquals(150, SharedPreferenceUtils.getSPEED_ON_LENGTH_NUMBER(app()));
        assertEquals(100, SharedPreferenceUtils.getSOUND_VOLUME_NUMBER(app()));
        assertTrue(SharedPreferenceUtils.isENABLE_SILENT_MODE_TURN_ON(app()));
        assertEquals(15, SharedPreferenceUtils.getDISABLE_FLASH_WHEN_BATTERY_BELOW_PERCENT_NUMBER(app()));
        assertFalse(SharedPreferenceUtils.isDND_MODE_DO_NOT_DISTURB_ON(app()));
        assertEquals("00:00", SharedPreferenceUtils.getDND_MODE_START_TIME(app()));
        assertTrue(SharedPreferenceUtils.isINCOMING_CALL_NOTIFICATION_TURN_ON(app()));
    }

    @Test
    public void menuOpensAboutPolicyRateShareAndFeedback() {
        start();
        shadowOf(activity).clickMenuItem(R.id.menuAbout);
        assertEquals(AboutActivity.class.getName(), nextStarted());
        shadowOf(activity).clickMenuItem(R.id.menuPrivacyPolicy);
        assertEquals(PolicyPrivacyActivity.class.getName(), nextStarted());

        shadowOf(activity).clickMenuItem(R.id.menuShare);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).clickMenuItem(R.id.menuFeedback);
        Intent feedback = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Feedback for Caller Name Announcer App", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(activity).clickMenuItem(R.id.menuRate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(app().getSharedPreferences("callernameannouncerapprater", 0).getBoolean("dontshowagain", false));
    }

    @Test
    public void ratePromptShowsOnTheSecondLaunchOnly() {
        start();
        assertNull(ShadowDialog.getLatestDialog());
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvRateUs).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
