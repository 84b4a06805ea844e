/*
 * Tests the rules in Utils that decide whether announcing may happen. The rules cover ringer mode
 * against a per-mode setting, screen state, battery level, the master switch and a do-not-disturb
 * time window. Settings are written through SharedPreferenceUtils and device state through
 * Robolectric shadows. The do-not-disturb test pins local time near 01:00 by swapping the default
 * time zone.
 */
package sms.notification.callernameannouncer.commons;

import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sms.notification.callernameannouncer.Phone.app;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static void battery(int level) {
        // Sent sticky with scale 100, so the level equals the percentage.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Test
    public void announcingFollowsTheRingerModeScreenBatteryAndMasterSettings() {
        // With no settings changed, announcing is allowed.
        assertTrue(Utils.isCanAnnounceWithSettings(app()));

        AudioManager audioManager = app().getSystemService(AudioManager.class);
        // In vibrate mode, turning off the vibrate setting blocks announcing, while silent mode
        // stays allowed until its own setting is turned off.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        SharedPreferenceUtils.onSAVE_ENABLE_VIBRATE_MODE_TURN_ON(app(), false);
        assertFalse(Utils.isCanAnnounceWithSettings(app()));
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertTrue(Utils.isCanAnnounceWithSettings(app()));
        SharedPreferenceUtils.onSAVE_ENABLE_SILENT_MODE_TURN_ON(app(), false);
        assertFalse(Utils.isCanAnnounceWithSettings(app()));
        // Going back to normal mode keeps ringer mode from blocking the checks that follow.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // With this setting on, announcing is blocked only while the screen is interactive.
        SharedPreferenceUtils.onSAVE_DISABLE_FLASH_WHEN_THE_SCREEN_ON(app(), true);
        shadowOf(app().getSystemService(PowerManager.class)).setIsInteractive(true);
        assertFalse(Utils.isCanAnnounceWithSettings(app()));
        shadowOf(app().getSystemService(PowerManager.class)).setIsInteractive(false);
        assertTrue(Utils.isCanAnnounceWithSettings(app()));

        // The cut-off lies between 14 and 15: 14 percent blocks, while 15 percent allows.
        battery(14);
        assertFalse(Utils.isCanAnnounceWithSettings(app()));
        battery(15);
        assertTrue(Utils.isCanAnnounceWithSettings(app()));

        // The master switch blocks both announcing and starting the service.
        SharedPreferenceUtils.onSAVE_MAIN_FLASH_NOTIFICATION_TURN_ON(app(), false);
        assertFalse(Utils.isCanAnnounceWithSettings(app()));
        assertFalse(Utils.isCanStartServiceWithSettings(app()));
    }

    @Test
    public void doNotDisturbBlocksOnlyInsideItsWindow() {
        TimeZone timeZone = TimeZone.getDefault();
        // Minutes since UTC midnight, in 0..1439.
        int utcMinutes = (int) (System.currentTimeMillis() / 60000 % 1440);
        // The offset is 60 minus utcMinutes, wrapped into -720..719 minutes, which makes local
        // time about 01:00; for example, 10:00 UTC gives floorMod(180, 1440) - 720 = -540, that is
        // UTC-9, or 01:00 local.
        TimeZone.setDefault(new SimpleTimeZone((Math.floorMod(60 - utcMinutes + 720, 1440) - 720) * 60000, "01:00 now"));
        // The finally block restores the real zone so other tests don't run at a shifted clock.
        try {
            SharedPreferenceUtils.onSAVE_DND_MODE_START_TIME(app(), "00:00");
            SharedPreferenceUtils.onSAVE_DND_MODE_END_TIME(app(), "23:59");
            // A window covering the whole day changes nothing while do-not-disturb itself is off.
            assertTrue(Utils.isCanAnnounceWhenDoNotDisturb(app()));
            SharedPreferenceUtils.onSAVE_DND_MODE_DO_NOT_DISTURB_ON(app(), true);
            assertFalse(Utils.isCanAnnounceWhenDoNotDisturb(app()));
            assertFalse(Utils.isCanAnnounceWithSettings(app()));

            SharedPreferenceUtils.onSAVE_DND_MODE_START_TIME(app(), "13:00");
            SharedPreferenceUtils.onSAVE_DND_MODE_END_TIME(app(), "14:00");
            // 01:00 lies outside 13:00 to 14:00, so announcing is allowed.
            assertTrue(Utils.isCanAnnounceWhenDoNotDisturb(app()));

            // A window crossing midnight, 23:00 to 02:00, takes in 01:00, but 23:00 to 00:30 does
            // not.
            SharedPreferenceUtils.onSAVE_DND_MODE_START_TIME(app(), "23:00");
            SharedPreferenceUtils.onSAVE_DND_MODE_END_TIME(app(), "02:00");
            assertFalse(Utils.isCanAnnounceWhenDoNotDisturb(app()));
            SharedPreferenceUtils.onSAVE_DND_MODE_END_TIME(app(), "00:30");
            assertTrue(Utils.isCanAnnounceWhenDoNotDisturb(app()));
        } finally {
            TimeZone.setDefault(timeZone);
        }

        // With the real zone back, a start time of "00" is expected to allow announcing.
        SharedPreferenceUtils.onSAVE_DND_MODE_START_TIME(app(), "00");
        assertTrue(Utils.isCanAnnounceWhenDoNotDisturb(app()));
    }
}
