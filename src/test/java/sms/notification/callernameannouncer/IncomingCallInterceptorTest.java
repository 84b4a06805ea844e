package sms.notification.callernameannouncer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sms.notification.callernameannouncer.commons.CallSettingsSharedPreferenceUtils;
import sms.notification.callernameannouncer.commons.SMSSettingsSharedPreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sms.notification.callernameannouncer.Phone.app;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallInterceptorTest {

    private final IncomingCallInterceptor interceptor = new IncomingCallInterceptor(app());

    private List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    @Test
    public void aCallIsSpokenOncePerRunAndNotWithoutANameOrItsSetting() {
        CallSettingsSharedPreferenceUtils.onSAVE_CALL_SETTINGS_SPEAK_BEFORE_NAME(app(), "Now");
        interceptor.onSpeakForCall(app(), "");
        assertTrue(spoken().isEmpty());
        interceptor.onSpeakForCall(app(), "Anna");
        interceptor.onSpeakForCall(app(), "Anna");
        assertEquals(Collections.nCopies(2, "Now Anna is Calling"), spoken());

        interceptor.onStopTTS();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());
        interceptor.onSpeakForCall(app(), "Anna");
        assertEquals(4, spoken().size());

        interceptor.onStopTTS();
        CallSettingsSharedPreferenceUtils.onSAVE_CALL_SETTINGS_SPEAK_CALLER_NAME(app(), false);
        interceptor.onSpeakForCall(app(), "Anna");
        assertEquals(4, spoken().size());
    }

    @Test
    public void smsSpeaksOnlyTheEnabledParts() {
        interceptor.onSpeakForSMS(app(), "Anna", "Hi");
        assertEquals(Collections.singletonList("You have new message from Anna"), spoken());
        SMSSettingsSharedPreferenceUtils.onSAVE_SMS_SETTINGS_SPEAK_CALLER_NAME(app(), false);
        SMSSettingsSharedPreferenceUtils.onSAVE_SMS_SETTINGS_SPEAK_SMS_CONTENT_MESSAGE(app(), true);
        interceptor.onSpeakForSMS(app(), "Anna", "Hi");
        assertEquals(Arrays.asList("You have new message from Anna", "Message is Hi"), spoken());
    }

    @Test
    public void withoutACameraTheTorchStaysOffQuietly() {
        interceptor.onTurnOnFlashLight();
        assertFalse(interceptor.isFlashOn());
        interceptor.onTurnOffFlashLight();
    }
}
