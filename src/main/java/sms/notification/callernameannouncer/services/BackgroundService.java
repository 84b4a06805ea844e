/*
 * Runs as a sticky service, in the foreground on Android O and later, that announces callers and
 * SMS senders by contact name and blinks the flash. onStartCommand registers a receiver for test,
 * notification, SMS, screen and phone-state broadcasts. Start broadcasts set the shared isStart
 * flag and spawn a worker thread that loops speech and flash toggling until isStart is cleared by
 * an end broadcast, a screen change, an unlock or the end of ringing. Caller names come from a
 * contact list that is loaded at start and reloaded by a ContactObserver while idle. A partial
 * wake lock is held from onCreate to onDestroy, and onDestroy schedules a repeating alarm to
 * BootCompleteReceiver.
 */
package sms.notification.callernameannouncer.services;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import sms.notification.callernameannouncer.IncomingCallInterceptor;
import sms.notification.callernameannouncer.MainActivity;
import sms.notification.callernameannouncer.R;
import sms.notification.callernameannouncer.commons.ACTION_TYPE;
import sms.notification.callernameannouncer.commons.CallSettingsSharedPreferenceUtils;
import sms.notification.callernameannouncer.commons.SMSSettingsSharedPreferenceUtils;
import sms.notification.callernameannouncer.commons.SharedPreferenceUtils;
import sms.notification.callernameannouncer.commons.Utils;
import sms.notification.callernameannouncer.models.ContactModel;

public class BackgroundService extends Service implements ContactObserver.OnUpdate {
    /**
     * Id of the foreground notification; isCheckNotificationShowing looks for this same id among
     * the active notifications.
     */
    public static final int NOTIFICATION_ID = 29723;

    /**
     * Extra keys read from HAS_NEW_MESSAGE_SMS_ACTION intents; SENDER_NAME carries the sender's
     * number, which is passed to getCallerName.
     */
    public static final String MESSAGE_SMS = "MESSAGE_SMS";
    public static final String SENDER_NAME = "SENDER_NAME";

    public static final String SCREEN_ON_ACTION = "android.intent.action.SCREEN_ON";
    public static final String SCREEN_OFF_ACTION = "android.intent.action.SCREEN_OFF";

    /**
     * Start/end action pairs: each start sets isStart and launches a worker thread, and the
     * matching end clears isStart only if the receiver saw its start.
     */
    public static final String ENABLE_MANAGER_START_TEST_SOUND_ACTION = "CALLER_NAME_ANNOUNCER_ENABLE_MANAGER_START_TEST_SOUND_ACTION";
    public static final String ENABLE_MANAGER_END_TEST_SOUND_ACTION = "CALLER_NAME_ANNOUNCER_ENABLE_MANAGER_END_TEST_SOUND_ACTION";

    public static final String ENABLE_MANAGER_START_TEST_SPEED_ACTION = "CALLER_NAME_ANNOUNCER_ENABLE_MANAGER_START_TEST_SPEED_ACTION";
    public static final String ENABLE_MANAGER_END_TEST_SPEED_ACTION = "CALLER_NAME_ANNOUNCER_ENABLE_MANAGER_END_TEST_SPEED_ACTION";

    public static final String APP_NOTIFICATION_START_ACTION = "CALLER_NAME_ANNOUNCER_APP_NOTIFICATION_START_ACTION";
    public static final String APP_NOTIFICATION_END_ACTION = "CALLER_NAME_ANNOUNCER_APP_NOTIFICATION_END_ACTION";

    /**
     * Broadcast carrying an SMS to announce; the receiver compares this one case-sensitively,
     * unlike the other actions.
     */
    public static final String HAS_NEW_MESSAGE_SMS_ACTION = "CALLER_NAME_ANNOUNCER_HAS_NEW_MESSAGE_SMS_ACTION";

    private static final String TAG = "ExampleIntentService";
    /**
     * Screen states kept in previousScreenState so that screen on/off broadcasts stop
     * announcements only on a real change of state.
     */
    private static final int SCREEN_ON_STATE = 1;
    private static final int SCREEN_OFF_STATE = 2;
    /**
     * Partial wake lock acquired in onCreate and released in onDestroy, keeping the CPU awake for
     * the whole service lifetime.
     */
    private PowerManager.WakeLock wakeLock;
    private int previousScreenState = SCREEN_OFF_STATE;
    /**
     * Written by the receiver on the main thread and read by worker threads, hence volatile; this
     * flag and countTime drive the notification blink count.
     */
    volatile boolean isStartAppNotification = false;
    volatile int countTime = 0;
    /**
     * Run flag that every worker loop polls; clearing it ends all running workers on their next
     * pass.
     */
    private volatile boolean isStart = false;
    private IncomingCallInterceptor incomingCallInterceptor;
    private BroadcastReceiver newCallIncomingBroadcastReceiver;
    private ContactObserver contactObserver;
    /**
     * Contact phone rows used by getCallerName; null when loading failed, in which case every
     * number is treated as unknown.
     */
    private List<ContactModel> contactModels;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "ExampleApp:Wakelock");
        wakeLock.acquire();
        Log.d(TAG, "Wakelock acquired");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns the display name of the first contact row whose number contains the incoming number,
     * or the incoming number itself when nothing matches, which callers use to detect unknown
     * numbers. For numbers of 10 or more characters, the text after the first four characters is
     * also tried, e.g. incoming +915551234567 gives 551234567, which is found in a contact saved
     * as 5551234567.
     */
    private String getCallerName(String incomingNumber) {
        if (contactModels == null) {
            return incomingNumber;
        }
        for (int i = 0; i < contactModels.size(); i++) {
            // Matching uses contains, so a short incoming number can match a longer contact
            // number; the first hit in list order wins.
            if ((incomingNumber.length() >= 10 && (contactModels.get(i).mobileNumber).contains(incomingNumber.substring(4))) || (contactModels.get(i).mobileNumber).contains(incomingNumber)) {
                return contactModels.get(i).name;
            }
        }
        return incomingNumber;
    }

    /**
     * Builds one ContactModel per phone number. It walks every contact, and for each contact
     * flagged as having a number it queries that contact's phone rows, giving each row the
     * contact's name, id, decoded photo and photo URI. Any exception makes it return null instead
     * of a partial list, and callers treat null as having no contacts.
     */
    public List<ContactModel> getContacts(Context ctx) {
        try {
            List<ContactModel> list = new ArrayList<>();
            ContentResolver contentResolver = ctx.getContentResolver();
            Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);
            // An empty contacts table skips the loop and yields an empty, non-null list.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (hasPhoneNumber > 0) {
                        Cursor cursorPhone = contentResolver.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id},
                                null);
                        // The photo is decoded once per contact, and the same Bitmap is shared by
                        // all of that contact's phone rows; it stays null when the contact has no
                        // photo stream.
                        InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
                                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id)));
                        // photoURI points at the contact's photo subdirectory and is set even when
                        // no photo stream exists.
                        Uri photoURI = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                        Bitmap photo = null;
                        if (inputStream != null) {
                            photo = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                        }
                        while (cursorPhone.moveToNext()) {
                            ContactModel contactModel = new ContactModel();
                            contactModel.id = id;
                            contactModel.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            contactModel.mobileNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            contactModel.photo = photo;
                            contactModel.photoURI = photoURI;
                            list.add(contactModel);
                        }
                        cursorPhone.close();
                    }
                }
            }
            cursor.close();
            return list;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds an SmsMessage from one raw PDU; on Android M and later it passes the encoding named
     * by the bundle's "format" extra to the two-argument createFromPdu.
     */
    private SmsMessage getIncomingMessage(Object aObject, Bundle bundle) {
        SmsMessage currentSMS = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String format = bundle.getString("format");
            currentSMS = SmsMessage.createFromPdu((byte[]) aObject, format);
        } else {
            currentSMS = SmsMessage.createFromPdu((byte[]) aObject);
        }
        return currentSMS;
    }

    /**
     * Starts a new worker thread that loops while isStart is set. Each pass updates the
     * notification blink count, speaks for the action, then toggles the flash and sleeps for the
     * configured on or off length. Once isStart is cleared, by this thread or by the receiver, the
     * next pass turns the flash off, stops TTS and ends the thread. Every start broadcast spawns
     * its own thread, and all of them stop on the same flag.
     */
    private void onStartThreadToHandleEverything(final ACTION_TYPE actionType, final String phoneNumber) {
        new Thread(new Runnable() {
            boolean isAlive = true;

            @Override
            public void run() {
                while (isAlive) {
                    if (isStart) {

                        if (isStartAppNotification) {
                            // countTime counts passes, each one flash-on or flash-off step, so a
                            // notification ends after SPEED_BLINK_TIMES * 2 passes; with 3 blink
                            // times the sixth pass broadcasts APP_NOTIFICATION_END_ACTION and
                            // clears the flags.
                            countTime += 1;
                            if (countTime == SharedPreferenceUtils.getSPEED_BLINK_TIMES(getApplicationContext()) * 2) {
                                Intent endAppNotificationAction = new Intent(APP_NOTIFICATION_END_ACTION);
                                sendBroadcast(endAppNotificationAction);
                                isStart = false;
                                isStartAppNotification = false;
                                countTime = 0;
                            }
                        }

                        // getCallerName returns the number itself when nothing matches, so
                        // equality marks an unknown caller, who is spoken only when the
                        // unknown-number call setting is on; speech is requested on every pass,
                        // not once.
                        if ((actionType == ACTION_TYPE.CALL) && phoneNumber != null) {
                            String callerName = getCallerName(phoneNumber);
                            boolean isUnknownNumber = callerName.equals(phoneNumber);
                            if (!isUnknownNumber || (isUnknownNumber && CallSettingsSharedPreferenceUtils.isCALL_SETTINGS_SPEAK_UNKNOWN_NUMBER(getApplicationContext()))) {
                                incomingCallInterceptor.onSpeakForCall(getApplicationContext(), callerName);
                            }
                        } else if (actionType == ACTION_TYPE.TEST) {
                            incomingCallInterceptor.onSpeakForTest(getApplicationContext());
                        } else if (phoneNumber == null) {
                            incomingCallInterceptor.onSpeakForCall(getApplicationContext(), "");
                        }
                        // Alternates the flash: if it is off and flashing is enabled it turns on
                        // for the on length, otherwise it turns or stays off for the off length,
                        // so with flashing disabled each pass just waits the off length.
                        if (!incomingCallInterceptor.isFlashOn() && SharedPreferenceUtils.isENABLE_FLASH_AND_SPEED_FLASH(getApplicationContext())) {
                            incomingCallInterceptor.onTurnOnFlashLight();
                            try {
                                Thread.sleep(SharedPreferenceUtils.getSPEED_ON_LENGTH_NUMBER(getApplicationContext()));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            incomingCallInterceptor.onTurnOffFlashLight();
                            try {
                                Thread.sleep(SharedPreferenceUtils.getSPEED_OFF_LENGTH_NUMBER(getApplicationContext()));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // Exit path: leaves the flash off and stops speech before the loop ends.
                        if (incomingCallInterceptor.isFlashOn()) {
                            incomingCallInterceptor.onTurnOffFlashLight();
                        }
                        this.isAlive = false;
                        incomingCallInterceptor.onStopTTS();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        wakeLock.release();
        // Removes the receiver and contact observer that onStartCommand registered.
        if (newCallIncomingBroadcastReceiver != null) {
            unregisterReceiver(newCallIncomingBroadcastReceiver);
            newCallIncomingBroadcastReceiver = null;
        }
        if (contactObserver != null) {
            getContentResolver().unregisterContentObserver(contactObserver);
        }
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, BootCompleteReceiver.class);
        // The same target, request code 0 and flags give the same broadcast PendingIntent, so a
        // repeated destroy replaces the earlier alarm instead of adding another.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);

        // Fire BootCompleteReceiver every 5 seconds, starting in 5 seconds
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, 5*1000, alarmPendingIntent);

        super.onDestroy();
        Log.d(TAG, "Wakelock released");
    }

    /**
     * Each start command rebuilds the service's wiring: the foreground notification on O and
     * later, a fresh IncomingCallInterceptor, a re-registered action receiver, a reloaded contact
     * list and a re-registered contact observer. START_STICKY asks the system to recreate the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Failures in channel creation or startForeground are swallowed, and setup continues
            // without a foreground notification.
            try {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("callernameannouncerServiceChannel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT refreshes an
                // existing PendingIntent with this intent.
                Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new NotificationCompat.Builder(this, "callernameannouncerServiceChannel")
                        .setContentTitle(getApplicationContext().getResources().getString(R.string.flash_notification_is_running))
                        .setContentIntent(pendingIntent)
                        .setContentText(getApplicationContext().getResources().getString(R.string.tap_to_open))
                        .setSmallIcon(R.drawable.flash)
                        .build();
                startForeground(NOTIFICATION_ID, notification);
            } catch (Exception ignored) {
            }
        }
        // Clearing isStart makes any worker thread from an earlier start exit on its next pass,
        // before the interceptor is replaced.
        isStart = false;
        incomingCallInterceptor = new IncomingCallInterceptor(getApplicationContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ENABLE_MANAGER_START_TEST_SOUND_ACTION);
        filter.addAction(ENABLE_MANAGER_END_TEST_SOUND_ACTION);
        filter.addAction(ENABLE_MANAGER_START_TEST_SPEED_ACTION);
        filter.addAction(ENABLE_MANAGER_END_TEST_SPEED_ACTION);
        filter.addAction(APP_NOTIFICATION_START_ACTION);
        filter.addAction(APP_NOTIFICATION_END_ACTION);
        // ACTION_PHONE_STATE_CHANGED is the only registered action without its own branch, so the
        // final else handles it.
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(HAS_NEW_MESSAGE_SMS_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Unregistering the previous receiver stops repeated start commands from delivering each
        // broadcast twice.
        if (newCallIncomingBroadcastReceiver != null) {
            unregisterReceiver(newCallIncomingBroadcastReceiver);
        }
        newCallIncomingBroadcastReceiver = new BroadcastReceiver() {
            // Receiver-local flags pair each end action with its start, so an end broadcast
            // without a matching start leaves other running actions alone; they reset when the
            // next start command creates a new receiver.
            boolean isStartSoundTest = false;
            boolean isStartSpeedTest = false;
            boolean isRinging = false;
            ACTION_TYPE actionType;

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase(ENABLE_MANAGER_START_TEST_SOUND_ACTION)) {
                    isStartSoundTest = true;
                    isStart = true;
                    actionType = ACTION_TYPE.TEST;
                    onStartThreadToHandleEverything(actionType, null);
                } else if (action.equalsIgnoreCase(ENABLE_MANAGER_END_TEST_SOUND_ACTION)) {
                    if (isStartSoundTest) {
                        isStartSoundTest = false;
                        isStart = false;
                    }
                } else if (action.equalsIgnoreCase(ENABLE_MANAGER_START_TEST_SPEED_ACTION)) {
                    isStartSpeedTest = true;
                    isStart = true;
                    actionType = ACTION_TYPE.SPEED_TEST;
                    onStartThreadToHandleEverything(actionType, null);
                } else if (action.equalsIgnoreCase(ENABLE_MANAGER_END_TEST_SPEED_ACTION)) {
                    if (isStartSpeedTest) {
                        isStartSpeedTest = false;
                        isStart = false;
                    }
                } else if (action.equalsIgnoreCase(APP_NOTIFICATION_START_ACTION)) {
                    isStartAppNotification = true;
                    isStart = true;
                    // Resets the pass counter so the blink count for this notification starts from
                    // zero.
                    countTime = 0;
                    actionType = ACTION_TYPE.NOTIFICATION;
                    onStartThreadToHandleEverything(actionType, null);
                } else if (action.equalsIgnoreCase(APP_NOTIFICATION_END_ACTION)) {
                    if (isStartAppNotification) {
                        isStartAppNotification = false;
                        isStart = false;
                        countTime = 0;
                    }
                } else if (intent.getAction().equals(HAS_NEW_MESSAGE_SMS_ACTION)) {
                    try {
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            // A missing sender extra throws inside the try, and the SMS is then
                            // skipped without speech.
                            String senderNumber = intent.getStringExtra(SENDER_NAME);
                            String messageSMS = intent.getStringExtra(MESSAGE_SMS);
                            String callerName = getCallerName(senderNumber);
                            boolean isUnknownNumber = senderNumber.equals(callerName);
                            // Unknown senders are spoken only when the SMS unknown-number setting
                            // is on, as in the call path.
                            if (!isUnknownNumber || (isUnknownNumber && SMSSettingsSharedPreferenceUtils.isSMS_SETTINGS_SPEAK_UNKNOWN_NUMBER(context))) {
                                incomingCallInterceptor.onSpeakForSMS(getApplicationContext(), callerName, messageSMS);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
                    try {
                        // Unlocking the device stops any running announcement and turns the flash
                        // off.
                        isStart = false;
                        incomingCallInterceptor.onStopTTS();
                        incomingCallInterceptor.onTurnOffFlashLight();
                    } catch (Exception e) {
                    }
                } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
                    // Only a change from off to on stops announcements; a repeated SCREEN_ON
                    // broadcast does nothing.
                    if (previousScreenState != SCREEN_ON_STATE) {
                        try {
                            isStart = false;
                            incomingCallInterceptor.onStopTTS();
                            incomingCallInterceptor.onTurnOffFlashLight();
                        } catch (Exception ignored) {
                        }
                    }
                    previousScreenState = SCREEN_ON_STATE;
                } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                    // Only a change from on to off stops announcements; a repeated SCREEN_OFF
                    // broadcast does nothing.
                    if (previousScreenState != SCREEN_OFF_STATE) {
                        try {
                            isStart = false;
                            incomingCallInterceptor.onStopTTS();
                            incomingCallInterceptor.onTurnOffFlashLight();
                        } catch (Exception ignored) {
                        }
                    }
                    previousScreenState = SCREEN_OFF_STATE;
                } else {
                    // The call state comes from TelephonyManager, not from the intent: leaving the
                    // ringing state stops a ring this receiver started, while ringing starts a
                    // CALL announcement when both announce settings allow it.
                    int callState = ((TelephonyManager) context.getSystemService(TELEPHONY_SERVICE)).getCallState();
                    if (callState != TelephonyManager.CALL_STATE_RINGING) {
                        if (isRinging) {
                            isRinging = false;
                            isStart = false;
                        }
                    } else if (Utils.isCanAnnounceWithSettings(context)
                            && SharedPreferenceUtils.isINCOMING_CALL_NOTIFICATION_TURN_ON(getApplicationContext())) {
                        isRinging = true;
                        isStart = true;
                        actionType = ACTION_TYPE.CALL;
                        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        // When the broadcast carries no number, isStart is still set but no worker
                        // starts, and onUpdate skips contact reloads until isStart is cleared.
                        if (incomingNumber != null) {
                            onStartThreadToHandleEverything(actionType, incomingNumber);
                        }
                    }
                }
            }
        };
        registerReceiver(newCallIncomingBroadcastReceiver, filter);
        // Contacts are loaded synchronously before the observer is registered; a failed load
        // leaves contactModels null.
        contactModels = getContacts(getApplicationContext());
        if (contactObserver != null) {
            getContentResolver().unregisterContentObserver(contactObserver);
        }
        contactObserver = new ContactObserver(this);
        // With notifyForDescendants set to true, changes under any contact sub-URI also trigger
        // onUpdate.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
        return START_STICKY;
    }

    /**
     * Reports whether the foreground notification id appears among this app's active
     * notifications; getActiveNotifications needs Android M.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isCheckNotificationShowing() {
        boolean isShowing = false;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        StatusBarNotification[] notifications = manager.getActiveNotifications();
        for (StatusBarNotification notification : notifications) {
            if (notification.getId() == NOTIFICATION_ID) {
                isShowing = true;
                break;
            }
        }
        return isShowing;
    }

    /**
     * Looks for a running service by class name through getRunningServices, passing
     * Integer.MAX_VALUE so the size limit does not cut off the list.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onUpdate(Uri uri) {
        if (!isStart) {
            if (contactModels != null) {
                contactModels.clear();
                contactModels = null;
            }
            contactModels = getContacts(getApplicationContext());
        }
    }
}
