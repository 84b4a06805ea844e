/*
 * Drives BackgroundService with broadcasts under Robolectric and watches what it does through the
 * spoken-text list and the torch of camera "0". Calls are simulated by setting the fake call state
 * and then sending the phone-state broadcast. SMS, sound and speed tests, and screen events come
 * through their own actions, and boot and alarm restarts come through the receivers. Announcements
 * run on background threads with real sleeps, so checks go through waitFor or short sleeps.
 * tearDown ends any ringing so nothing runs on into the next test.
 */
package sms.notification.callernameannouncer.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import sms.notification.callernameannouncer.commons.CallSettingsSharedPreferenceUtils;
import sms.notification.callernameannouncer.commons.SharedPreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sms.notification.callernameannouncer.Phone.addCamera;
import static sms.notification.callernameannouncer.Phone.addContacts;
import static sms.notification.callernameannouncer.Phone.app;
import static sms.notification.callernameannouncer.Phone.spoken;
import static sms.notification.callernameannouncer.Phone.torch;
import static sms.notification.callernameannouncer.Phone.tts;
import static sms.notification.callernameannouncer.Phone.waitFor;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    /**
     * Stays null in tests that never start the service this way, so tearDown has nothing to end
     * there.
     */
    private BackgroundService service;

    @Before
    public void setUp() {
        // Each test starts with the phone-state permission granted, one contact Anna with
        // 0123456789, and a camera with a flash.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        addContacts("Anna", "0123456789");
        addCamera();
    }

    /** Ends a call still ringing, so that no announcement runs on into the next test. */
    @After
    public void tearDown() throws Exception {
        if (service != null) {
            // A null number means idle, and the sleep gives background work time to notice it.
            ring(null);
            Thread.sleep(300);
        }
    }

    private void startService() {
        // Creates the service and delivers one start command with startId 1.
        service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
    }

    private void send(String action) {
        // Idling runs the receivers on the main looper before this returns.
        app().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void ring(String number) {
        TelephonyManager telephonyManager = app().getSystemService(TelephonyManager.class);
        // The fake call state is set before the broadcast, so anything reading TelephonyManager
        // agrees with the broadcast's number extra.
        shadowOf(telephonyManager).setCallState(number == null ? TelephonyManager.CALL_STATE_IDLE : TelephonyManager.CALL_STATE_RINGING);
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sms(String sender) {
        app().sendBroadcast(new Intent(BackgroundService.HAS_NEW_MESSAGE_SMS_ACTION).putExtra(BackgroundService.SENDER_NAME, sender));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringingCallSpeaksTheContactsNameAndBlinksUntilItEnds() throws Exception {
        // The announce count of 3 should yield exactly three spoken phrases.
        CallSettingsSharedPreferenceUtils.onSAVE_CALL_SETTINGS_TIME_TO_ANNOUNCE(app(), 3);
        startService();
        ring("0123456789");
        // The torch turning on and then off again marks the announcement as having run through.
        waitFor(() -> torch());
        waitFor(() -> !torch());
        assertEquals(Arrays.asList("Anna is Calling", "Anna is Calling", "Anna is Calling"), spoken(service));

        ring(null);
        // Ending the call must stop speech and the torch; the 400 ms pause then shows that neither
        // starts again.
        waitFor(() -> shadowOf(tts(service)).isStopped() && !torch());
        Thread.sleep(400);
        assertFalse(torch());
        assertEquals(3, spoken(service).size());
    }

    @Test
    public void unknownNumberIsSpokenOnlyWhenItsSettingIsOn() throws Exception {
        // With this setting off, an unknown caller still makes the torch blink, but nothing is
        // spoken within 300 ms.
        CallSettingsSharedPreferenceUtils.onSAVE_CALL_SETTINGS_SPEAK_UNKNOWN_NUMBER(app(), false);
        startService();
        ring("0999888777");
        waitFor(() -> torch());
        Thread.sleep(300);
        assertTrue(spoken(service).isEmpty());
        ring(null);
        waitFor(() -> shadowOf(tts(service)).isStopped());

        // With the setting on, the number itself is spoken in place of a name.
        CallSettingsSharedPreferenceUtils.onSAVE_CALL_SETTINGS_SPEAK_UNKNOWN_NUMBER(app(), true);
        ring("0999888777");
        waitFor(() -> spoken(service).contains("0999888777 is Calling"));
    }

    @Test
    public void senderIsFoundWithoutItsCountryCodeButAShortNumberOnlyWhole() throws Exception {
        startService();
        // "+84123456789" is expected to match Anna's "0123456789", while "98769" matches no
        // contact and is spoken as it stands, in the order sent.
        sms("+84123456789");
        sms("98769");
        waitFor(() -> spoken(service).size() == 2);
        assertEquals(Arrays.asList("You have new message from Anna", "You have new message from 98769"), spoken(service));
    }

    @Test
    public void aSecondStartLeavesOneReceiverForEachBroadcast() throws Exception {
        // A second start command, with startId 2, on the same service instance must still give one
        // phrase per SMS, which the extra 200 ms wait confirms.
        ServiceController<BackgroundService> controller = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        service = controller.startCommand(0, 2).get();
        sms("0123456789");
        waitFor(() -> !spoken(service).isEmpty());
        Thread.sleep(200);
        assertEquals(Arrays.asList("You have new message from Anna"), spoken(service));
    }

    @Test
    public void nothingIsAnnouncedWhenTheRingerModeIsSwitchedOff() throws Exception {
        // With announcing turned off for normal ringer mode, a ring gives neither speech nor torch
        // within 400 ms.
        SharedPreferenceUtils.onSAVE_ENABLE_NORMAL_MODE_TURN_ON(app(), false);
        startService();
        ring("0123456789");
        Thread.sleep(400);
        assertTrue(spoken(service).isEmpty());
        assertFalse(torch());
    }

    @Test
    public void contactAddedAfterTheStartIsNamedOnTheNextCall() throws Exception {
        startService();
        // The contact list is replaced after the service has started; the change notice, delivered
        // on the main looper, is what lets the running service find Bob.
        addContacts("Anna", "0123456789", "Bob", "0111222333");
        app().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        ring("0111222333");
        waitFor(() -> spoken(service).contains("Bob is Calling"));
    }

    @Test
    public void screenAndUnlockStopTheAnnouncement() throws Exception {
        startService();
        // Each of the three actions must stop a ringing announcement, so the phone rings again
        // before each one.
        for (String action : new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT, Intent.ACTION_SCREEN_OFF}) {
            ring("0123456789");
            waitFor(() -> torch());
            send(action);
            waitFor(() -> shadowOf(tts(service)).isStopped() && !torch());
        }
    }

    @Test
    public void soundTestSpeaksWithTheStoredSoundUntilItEnds() throws Exception {
        // Volume 40 should reach the engine as 0.4, speech rate 1.5 as 150, and pitch 0.8 as 80.
        SharedPreferenceUtils.onSAVE_SOUND_VOLUME_NUMBER(app(), 40);
        SharedPreferenceUtils.onSAVE_SOUND_SPEECH_NUMBER(app(), 1.5f);
        SharedPreferenceUtils.onSAVE_SOUND_PITCH_NUMBER(app(), 0.8f);
        startService();
        send(BackgroundService.ENABLE_MANAGER_START_TEST_SOUND_ACTION);
        waitFor(() -> spoken(service).size() == 1);
        // The test sound is spoken once and is not repeated within 400 ms.
        Thread.sleep(400);
        assertEquals(1, spoken(service).size());
        assertEquals(0.4f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001);
        // Rate and pitch are read from the engine's mParams bundle by reflection.
        android.os.Bundle params = ReflectionHelpers.getField(tts(service), "mParams");
        assertEquals(150, params.getInt("rate"));
        assertEquals(80, params.getInt("pitch"));

        send(BackgroundService.ENABLE_MANAGER_END_TEST_SOUND_ACTION);
        waitFor(() -> shadowOf(tts(service)).isStopped());
    }

    @Test
    public void speedTestBlinksTheTorchUntilItEnds() throws Exception {
        // With 100 ms on and 100 ms off, seeing on, then off, then on again shows the torch
        // blinking repeatedly.
        SharedPreferenceUtils.onSAVE_SPEED_ON_LENGTH_NUMBER(app(), 100);
        SharedPreferenceUtils.onSAVE_SPEED_OFF_LENGTH_NUMBER(app(), 100);
        startService();
        send(BackgroundService.ENABLE_MANAGER_START_TEST_SPEED_ACTION);
        waitFor(() -> torch());
        waitFor(() -> !torch());
        waitFor(() -> torch());
        send(BackgroundService.ENABLE_MANAGER_END_TEST_SPEED_ACTION);
        // Ending the speed test must leave the torch off within 300 ms and speak nothing.
        Thread.sleep(300);
        assertFalse(torch());
        assertTrue(spoken(service).isEmpty());
    }

    @Test
    public void runsInTheForegroundWithItsNotificationOnAChannel() {
        startService();
        // Checks that the service ran in the foreground and that its notification uses the named
        // channel.
        ShadowNotification notification = shadowOf(shadowOf(service).getLastForegroundNotification());
        assertEquals("Caller Name Announcer is running", notification.getContentTitle());
        NotificationManager notificationManager = app().getSystemService(NotificationManager.class);
        assertNotNull(notificationManager.getNotificationChannel("callernameannouncerServiceChannel"));
    }

    @Test
    public void bootAndTheAlarmAfterDestroyStartTheServiceAgain() throws Exception {
        ServiceController<BackgroundService> controller = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        // Destroying the service should schedule a repeating 5000 ms alarm aimed at
        // BootCompleteReceiver; sending that alarm must start the service again.
        controller.destroy();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(5000, alarm.getIntervalMs());
        PendingIntent operation = alarm.operation;
        assertEquals(BootCompleteReceiver.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BackgroundService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // getNextStartedService takes the entry off the queue, so each assert sees only the start
        // that came after the last one.
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(BackgroundService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // With the master switch off, boot starts nothing.
        SharedPreferenceUtils.onSAVE_MAIN_FLASH_NOTIFICATION_TURN_ON(app(), false);
        send(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void backgroundBroadcastReceiverToastsAReceivedSms() {
        // No service is started in this test; a bare SMS-received broadcast is expected to show
        // this exact toast.
        send(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        assertEquals("SMS_RECEIVED_ACTION:", ShadowToast.getTextOfLatestToast());
    }
}
