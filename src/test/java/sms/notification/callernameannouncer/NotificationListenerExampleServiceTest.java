package sms.notification.callernameannouncer;

import android.app.Notification;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import sms.notification.callernameannouncer.commons.SMSSettingsSharedPreferenceUtils;
import sms.notification.callernameannouncer.commons.SharedPreferenceUtils;
import sms.notification.callernameannouncer.services.BackgroundService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sms.notification.callernameannouncer.Phone.addCamera;
import static sms.notification.callernameannouncer.Phone.addContacts;
import static sms.notification.callernameannouncer.Phone.app;
import static sms.notification.callernameannouncer.Phone.sent;
import static sms.notification.callernameannouncer.Phone.installApp;
import static sms.notification.callernameannouncer.Phone.spoken;
import static sms.notification.callernameannouncer.Phone.styled;
import static sms.notification.callernameannouncer.Phone.waitFor;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerExampleServiceTest {

    private NotificationListenerExampleService listener;
    private BackgroundService service;
    private CameraManager cameraManager;

    @Before
    public void setUp() {
        addContacts("Anna", "0123456789");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        installApp("com.example.chat", "Chat");
        cameraManager = addCamera();
        service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
        listener = Robolectric.buildService(NotificationListenerExampleService.class).create().get();
    }

    private void post(String packageName, CharSequence title, String text) {
        Notification notification = new Notification.Builder(app(), "channel")
                .setContentTitle(title).setContentText(text).build();
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                notification, Process.myUserHandle(), null, 0));
    }

    @Test
    public void smsFromTheDefaultSmsAppIsSpokenBySenderAndText() throws Exception {
        SharedPreferenceUtils.onSAVE_INCOMING_SMS_NOTIFICATION_TURN_ON(app(), true);
        SMSSettingsSharedPreferenceUtils.onSAVE_SMS_SETTINGS_SPEAK_SMS_CONTENT_MESSAGE(app(), true);
        post("com.example.sms", "0123456789", "See you at six");
        waitFor(() -> spoken(service).size() == 2);
        assertEquals(Arrays.asList("You have new message from Anna", "Message is See you at six"), spoken(service));
        assertTrue(spoken(listener).isEmpty());

        post("com.example.sms", styled("0123456789"), "Bold sender");
        waitFor(() -> spoken(service).size() == 4);
        assertEquals("You have new message from Anna", spoken(service).get(2));
    }

    @Test
    public void belowApi19TheSmsAppIsTheOneInTheSecureSetting() throws Exception {
        SharedPreferenceUtils.onSAVE_INCOMING_SMS_NOTIFICATION_TURN_ON(app(), true);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            post("com.example.sms", "0123456789", "Hi");
            assertFalse(sent(BackgroundService.HAS_NEW_MESSAGE_SMS_ACTION));
            Settings.Secure.putString(app().getContentResolver(), "sms_default_application", "com.example.sms");
            post("com.example.sms", "0123456789", "Hi");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(sent(BackgroundService.HAS_NEW_MESSAGE_SMS_ACTION));
    }

    @Test
    public void checkedAppsNotificationIsSpokenAndBlinksTheSetCount() throws Exception {
        installApp("com.example.chat", styled("Chat"));
        final AtomicInteger blinks = new AtomicInteger();
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                if (enabled) {
                    blinks.incrementAndGet();
                }
            }
        }, null);
        SharedPreferenceUtils.onSAVE_NOTIFICATION_FOR_APPS_TURN_ON(app(), true);
        SharedPreferenceUtils.onSAVE_APPLICATION_CAN_FLASH(app(), "com.example.chat", true);
        SharedPreferenceUtils.onSAVE_SPEED_BLINK_TIMES(app(), 3);
        SharedPreferenceUtils.onSAVE_SPEED_ON_LENGTH_NUMBER(app(), 50);
        SharedPreferenceUtils.onSAVE_SPEED_OFF_LENGTH_NUMBER(app(), 50);

        post("com.example.chat", "Tom", "Hi");
        assertEquals(Arrays.asList("You have new notification from Chat", "Hi"), spoken(listener));
        waitFor(() -> sent(BackgroundService.APP_NOTIFICATION_END_ACTION));
        Thread.sleep(200);
        assertEquals(3, blinks.get());
    }

    @Test
    public void uncheckedAppsNotificationIsNotAnnounced() {
        SharedPreferenceUtils.onSAVE_NOTIFICATION_FOR_APPS_TURN_ON(app(), true);
        post("com.example.chat", "Tom", "Hi");
        assertTrue(spoken(listener).isEmpty());
        assertTrue(!sent(BackgroundService.APP_NOTIFICATION_START_ACTION));
    }
}
