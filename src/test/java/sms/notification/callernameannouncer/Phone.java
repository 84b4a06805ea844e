/*
 * Fakes the parts of the phone the tests need, under Robolectric. The app's contacts queries are
 * answered from a static list, a package with a launcher activity can be installed, and a camera
 * "0" with a flash can be added and its torch read back. Spoken text is read from the
 * text-to-speech object inside an owner's incomingCallInterceptor field. waitFor polls a condition
 * while draining the main looper, so background work and main-thread callbacks can both finish.
 * addContacts and addCamera must run before the code under test looks up contacts or the camera.
 */
package sms.notification.callernameannouncer;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests need of the phone: a contacts provider as the phone's answers the app's
 * queries, a camera with a flash, and a way to wait for the app's background threads.
 */
public class Phone {

    /**
     * Serves two query paths with MatrixCursors built fresh on each call; inserts, updates and
     * deletes change nothing.
     */
    public static class Contacts extends ContentProvider {
        /**
         * Shared by every instance and every test; each entry is {name, number}, and a contact's
         * _id is its index plus one.
         */
        public static final List<String[]> contacts = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns one row per entry, each with has_phone_number set to 1, so every contact
            // counts as having a number; for example, Anna at index 0 gets _id 1.
            if (uri.getPath().equals("/contacts")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
                for (int i = 0; i < contacts.size(); i++) {
                    cursor.addRow(new Object[]{i + 1, contacts.get(i)[0], 1});
                }
                return cursor;
            }
            // Reads selectionArgs[0] as an _id from the /contacts cursor and returns that
            // contact's number; for example, "1" selects index 0, giving "0123456789".
            if (uri.getPath().equals("/data/phones")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"data1"});
                cursor.addRow(new Object[]{contacts.get(Integer.parseInt(selectionArgs[0]) - 1)[1]});
                return cursor;
            }
            // Any other path gets null instead of a cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void addContacts(String... nameAndNumber) {
        // The list is cleared first, so each call replaces the earlier contacts instead of adding
        // to them.
        Contacts.contacts.clear();
        // Arguments alternate name then number, so ("Anna", "0123456789", "Bob", "0111222333")
        // gives two contacts.
        for (int i = 0; i < nameAndNumber.length; i += 2) {
            Contacts.contacts.add(new String[]{nameAndNumber[i], nameAndNumber[i + 1]});
        }
        // Registers the provider under the contacts authority only after the list is filled.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    /** Installs an app with a launcher activity. */
    public static void installApp(String packageName, CharSequence label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        // Gives the package a blue icon and a launcher activity named packageName + ".Main", whose
        // MAIN/LAUNCHER filter lets the package show up in queries for launchable apps.
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        packageManager.installPackage(packageInfo);
        packageManager.setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    /** Text in bold, as apps often give their labels and titles. */
    public static CharSequence styled(String text) {
        SpannableString styled = new SpannableString(text);
        // The span runs from 0 to the text's length, so the whole label is bold while toString()
        // still yields the plain text.
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
        return styled;
    }

    public static CameraManager addCamera() {
        CameraManager cameraManager = (CameraManager) app().getSystemService(CameraManager.class);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Registers the camera under id "0", the same id torch() reads.
        shadowOf(cameraManager).addCamera("0", characteristics);
        try {
            // Turning the torch off at once gives it a known starting state; a
            // CameraAccessException fails the test as an AssertionError.
            cameraManager.setTorchMode("0", false);
        } catch (CameraAccessException e) {
            throw new AssertionError(e);
        }
        return cameraManager;
    }

    public static boolean torch() {
        // True while camera "0" has its torch on.
        return shadowOf(app().getSystemService(CameraManager.class)).getTorchMode("0");
    }

    /** The text-to-speech of the IncomingCallInterceptor held in the given field. */
    public static TextToSpeech tts(Object owner) {
        // Both field names are looked up by reflection, so renaming either field in the app breaks
        // this lookup.
        Object interceptor = ReflectionHelpers.getField(owner, "incomingCallInterceptor");
        return ReflectionHelpers.getField(interceptor, "textToSpeech");
    }

    public static List<String> spoken(Object owner) {
        // The shadow records each text spoken by this engine, in order.
        return shadowOf(tts(owner)).getSpokenTextList();
    }

    /** Whether the app has sent a broadcast with this action. */
    public static boolean sent(String action) {
        // Checks every broadcast the shadow application has recorded; an intent with no action
        // never matches.
        return shadowOf(app()).getBroadcastIntents().stream().anyMatch(intent -> action.equals(intent.getAction()));
    }

    /** Waits up to five seconds for the condition, running the main looper meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 250 rounds with a 20 ms sleep each wait about five seconds in all.
        for (int i = 0; i < 250; i++) {
            // Idling comes before the check, so work posted to the main looper runs before each
            // test of the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the loop, failing with "timed out" if the condition is still false.
        assertTrue("timed out", condition.call());
    }
}
