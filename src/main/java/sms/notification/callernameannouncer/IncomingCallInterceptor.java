/*
 * Speaks calls, SMS, app notifications and the sound test through TextToSpeech, with the stored
 * volume, speech rate and pitch, and switches the camera torch. BackgroundService calls
 * onSpeakForCall and onSpeakForTest on every blink of its loop, so one run is spoken once (the set
 * number of times for a call) until onStopTTS ends it and lets the next run speak.
 */
package sms.notification.callernameannouncer;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;

import sms.notification.callernameannouncer.commons.CallSettingsSharedPreferenceUtils;
import sms.notification.callernameannouncer.commons.SMSSettingsSharedPreferenceUtils;
import sms.notification.callernameannouncer.commons.SharedPreferenceUtils;

public class IncomingCallInterceptor {

    private TextToSpeech textToSpeech;
    private CameraManager cameraManager;
    private String cameraId;
    private boolean isFlashOn = false;
    /**
     * Set once the current run has been spoken; onStopTTS clears it.
     */
    private boolean isSpoken = false;

    public IncomingCallInterceptor(Context context) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // The torch belongs to the first camera that has a flash unit
                for (String id : cameraManager.getCameraIdList()) {
                    if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                        cameraId = id;
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void speak(Context context, String text, int queueMode) {
        textToSpeech.setSpeechRate(SharedPreferenceUtils.getSOUND_SPEECH_NUMBER(context));
        textToSpeech.setPitch(SharedPreferenceUtils.getSOUND_PITCH_NUMBER(context));
        HashMap<String, String> params = new HashMap<>();
        // The stored volume is 0-100, the engine's 0-1
        params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(SharedPreferenceUtils.getSOUND_VOLUME_NUMBER(context) / 100f));
        textToSpeech.speak(text, queueMode, params);
    }

    public void onSpeakForCall(Context context, String callerName) {
        if (isSpoken || callerName.isEmpty() || !CallSettingsSharedPreferenceUtils.isCALL_SETTINGS_SPEAK_CALLER_NAME(context)) {
            return;
        }
        isSpoken = true;
        String text = (CallSettingsSharedPreferenceUtils.getCALL_SETTINGS_SPEAK_BEFORE_NAME(context) + " " + callerName
                + " " + CallSettingsSharedPreferenceUtils.getCALL_SETTINGS_SPEAK_AFTER_NAME(context)).trim();
        for (int i = 0; i < CallSettingsSharedPreferenceUtils.getCALL_SETTINGS_TIME_TO_ANNOUNCE(context); i++) {
            speak(context, text, i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD);
        }
    }

    public void onSpeakForSMS(Context context, String callerName, String message) {
        int queueMode = TextToSpeech.QUEUE_FLUSH;
        if (SMSSettingsSharedPreferenceUtils.isSMS_SETTINGS_SPEAK_CALLER_NAME(context)) {
            speak(context, SMSSettingsSharedPreferenceUtils.getSMS_SETTINGS_SPEAK_BEFORE_NAME(context) + " " + callerName, queueMode);
            queueMode = TextToSpeech.QUEUE_ADD;
        }
        if (SMSSettingsSharedPreferenceUtils.isSMS_SETTINGS_SPEAK_SMS_CONTENT_MESSAGE(context)) {
            speak(context, SMSSettingsSharedPreferenceUtils.getSMS_SETTINGS_SPEAK_BEFORE_CONTENT_MESSAGE(context) + " " + message, queueMode);
        }
    }

    public void onSpeakForNotification(Context context, String phrase, String text) {
        speak(context, phrase, TextToSpeech.QUEUE_FLUSH);
        if (text != null && !text.isEmpty()) {
            speak(context, text, TextToSpeech.QUEUE_ADD);
        }
    }

    public void onSpeakForTest(Context context) {
        if (!isSpoken) {
            isSpoken = true;
            speak(context, "This is how your calls and messages will sound", TextToSpeech.QUEUE_FLUSH);
        }
    }

    public void onStopTTS() {
        textToSpeech.stop();
        isSpoken = false;
    }

    public boolean isFlashOn() {
        return isFlashOn;
    }

    public void onTurnOnFlashLight() {
        setTorchMode(true);
    }

    public void onTurnOffFlashLight() {
        setTorchMode(false);
    }

    private void setTorchMode(boolean on) {
        if (cameraId == null) {
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
            isFlashOn = on;
        } catch (Exception e) {
        }
    }
}
