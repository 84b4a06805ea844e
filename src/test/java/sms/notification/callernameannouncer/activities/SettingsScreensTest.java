/*
 * Robolectric tests for the settings screens. Each test builds an activity with setup(), works its
 * views by id, and reads the stored settings back through the static preference utilities on
 * app(). The call and SMS tests then build a fresh activity to show that the screen reloads what
 * was saved. The app-selection tests cover both the list of launchable apps and the dialog shown
 * when notification access is missing.
 */
package sms.notification.callernameannouncer.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sms.notification.callernameannouncer.MainActivityTest;
import sms.notification.callernameannouncer.R;
import sms.notification.callernameannouncer.commons.CallSettingsSharedPreferenceUtils;
import sms.notification.callernameannouncer.commons.SMSSettingsSharedPreferenceUtils;
import sms.notification.callernameannouncer.commons.SharedPreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sms.notification.callernameannouncer.Phone.app;
import static sms.notification.callernameannouncer.Phone.installApp;
import static sms.notification.callernameannouncer.Phone.styled;
import static sms.notification.callernameannouncer.Phone.waitFor;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Also works for EditText fields, since EditText is a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into a field and waits for its delayed save. */
    private static void type(Activity activity, int id, String text) throws InterruptedException {
        ((EditText) activity.findViewById(id)).setText(text);
        // This real-time sleep must outlast the field's save delay, or the preference checks that
        // follow would read the old value.
        Thread.sleep(800);
    }

    @Test
    public void aboutAndPolicyShowTheirTextsAndBackFinishes() {
        // The About and Privacy screens are held to the same three text openings and the same back
        // button.
        for (Class<? extends Activity> screen : new Class[]{AboutActivity.class, PolicyPrivacyActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertTrue(text(activity, R.id.tvGraphicsContent1).startsWith("Caller Name Announcer speaks"));
            assertTrue(text(activity, R.id.tvGraphicsContent2).startsWith("Privacy"));
            assertTrue(text(activity, R.id.tvGraphicsContent3).startsWith("Contact"));
            // Clicking back is expected to finish the screen.
            activity.findViewById(R.id.ivBack).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void callSettingsAreSavedAndShownOnReopening() throws Exception {
        Activity activity = Robolectric.buildActivity(CallSettingsActivity.class).setup().get();
        // "2 times" is the count shown before anything is changed.
        assertEquals("2 times", text(activity, R.id.timeToAnnounceTextView));
        // The check at the next group of asserts expects false after this one click, so the switch
        // starts on.
        activity.findViewById(R.id.speakCallerNameSwitch).performClick();
        ((SeekBar) activity.findViewById(R.id.timeToAnnounceSeekBar)).setProgress(2);
        assertEquals("3 times", text(activity, R.id.timeToAnnounceTextView));
        // Spaces around " Now " must be trimmed, since "Now" is what gets stored.
        type(activity, R.id.edtSpeakBeforeName, " Now ");
        type(activity, R.id.edtSpeakAfterName, "calls you");
        assertFalse(CallSettingsSharedPreferenceUtils.isCALL_SETTINGS_SPEAK_CALLER_NAME(app()));
        assertEquals(3, CallSettingsSharedPreferenceUtils.getCALL_SETTINGS_TIME_TO_ANNOUNCE(app()));
        assertEquals("Now", CallSettingsSharedPreferenceUtils.getCALL_SETTINGS_SPEAK_BEFORE_NAME(app()));
        assertEquals("calls you", CallSettingsSharedPreferenceUtils.getCALL_SETTINGS_SPEAK_AFTER_NAME(app()));

        // A new activity in the same test reads the settings saved by the first one.
        activity = Robolectric.buildActivity(CallSettingsActivity.class).setup().get();
        assertFalse(((Switch) activity.findViewById(R.id.speakCallerNameSwitch)).isChecked());
        assertEquals("3 times", text(activity, R.id.timeToAnnounceTextView));
        // The stored count 3 maps back to progress 2.
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.timeToAnnounceSeekBar)).getProgress());
        assertEquals("Now", text(activity, R.id.edtSpeakBeforeName));
        assertEquals("calls you", text(activity, R.id.edtSpeakAfterName));
    }

    @Test
    public void smsSettingsAreSavedAndShownOnReopening() throws Exception {
        Activity activity = Robolectric.buildActivity(SMSSettingsActivity.class).setup().get();
        // After one click each, content reading becomes true and unknown-number reading becomes
        // false, so they start off and on respectively.
        activity.findViewById(R.id.speakSMSContentMessageSwitch).performClick();
        activity.findViewById(R.id.speakUnknownNumberSwitch).performClick();
        type(activity, R.id.edtSpeakBeforeName, "Message from");
        // Surrounding spaces are expected to be trimmed here too.
        type(activity, R.id.edtSpeakBeforeContentMessageName, " It says ");
        assertTrue(SMSSettingsSharedPreferenceUtils.isSMS_SETTINGS_SPEAK_SMS_CONTENT_MESSAGE(app()));
        assertFalse(SMSSettingsSharedPreferenceUtils.isSMS_SETTINGS_SPEAK_UNKNOWN_NUMBER(app()));
        assertEquals("Message from", SMSSettingsSharedPreferenceUtils.getSMS_SETTINGS_SPEAK_BEFORE_NAME(app()));
        assertEquals("It says", SMSSettingsSharedPreferenceUtils.getSMS_SETTINGS_SPEAK_BEFORE_CONTENT_MESSAGE(app()));

        activity = Robolectric.buildActivity(SMSSettingsActivity.class).setup().get();
        assertTrue(((Switch) activity.findViewById(R.id.speakSMSContentMessageSwitch)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.speakUnknownNumberSwitch)).isChecked());
        // This switch is never touched, so it shows its default of on.
        assertTrue(((Switch) activity.findViewById(R.id.speakSenderSMSNameSwitch)).isChecked());
        assertEquals("Message from", text(activity, R.id.edtSpeakBeforeName));
        assertEquals("It says", text(activity, R.id.edtSpeakBeforeContentMessageName));
    }

    @Test
    public void selectAppsListsLaunchableAppsAndSavesTheirFlag() throws Exception {
        // Access is granted first so no access dialog appears, which the last assert of this test
        // checks.
        MainActivityTest.grantNotificationAccess();
        // The label is bold, but the row must still show the plain text "Chat".
        installApp("com.example.chat", styled("Chat"));
        Activity activity = Robolectric.buildActivity(SelectAppsActivity.class).setup().get();
        final RecyclerView apps = activity.findViewById(R.id.rvApps);
        // The list fills in asynchronously, so the test waits for exactly one row carrying the
        // label.
        waitFor(() -> apps.getChildCount() == 1 && text(activity, R.id.tvAppName).equals("Chat"));
        CheckBox check = activity.findViewById(R.id.cbCheck);
        assertFalse(check.isChecked());
        // The flag for this package must be saved at once on click, with no wait.
        check.performClick();
        assertTrue(SharedPreferenceUtils.isAPPLICATION_CAN_FLASH(app(), "com.example.chat"));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void selectAppsWithoutNotificationAccessAsksAndNoFinishes() {
        // Without notification access, the dialog appears as the screen opens.
        Activity activity = Robolectric.buildActivity(SelectAppsActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // After the negative button is clicked, the main looper is idled so its posted work runs
        // before the finishing check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
