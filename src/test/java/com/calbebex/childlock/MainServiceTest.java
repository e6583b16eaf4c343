/*
 * Tests MainService under Robolectric by writing a lock window into the default preferences,
 * putting one package in front through a usage event, then starting the service and running the
 * main looper until it is idle. Lock state is always read from the keyguard. Later steps change
 * the preferences or the call state and advance the main looper by MainService.CHECK_INTERVAL, so
 * that the service's next check sees the change. Before each test, setUp makes
 * MyDeviceAdminReceiver the active device admin in the DevicePolicyManager shadow.
 */
package com.calbebex.childlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.calbebex.childlock.b.Util;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /**
     * Robolectric gives each test a new application, so these preferences start empty in every
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(app, MyDeviceAdminReceiver.class));
    }

    // The lock from start to stop, in minutes from now, as MainActivity saves it (hour * 100 + minute)
    private ServiceController<MainService> lock(int startFromNow, int stopFromNow, String appInFront) {
        setTimes(startFromNow, stopFromNow);
        // The event is stamped with the current time, so appInFront is the latest app moved to the
        // foreground when the service first checks.
        shadowOf(app.getSystemService(UsageStatsManager.class))
                .addEvent(appInFront, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        // Idling runs the work the service posted to the main looper, so its first check is done
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private void setTimes(int startFromNow, int stopFromNow) {
        // commit writes synchronously, so the service sees the new times at its next check.
        prefs.edit().putInt("mStartTime", fromNow(startFromNow)).putInt("mStopTime", fromNow(stopFromNow)).commit();
    }

    private static int fromNow(int minutes) {
        Calendar calendar = Calendar.getInstance();
        // Adding a full day before the modulo keeps negative offsets in range: at 00:30 with -60,
        // (0 + 30 - 60 + 1440) % 1440 = 1410; at 23:50 with +20, 2890 % 1440 = 10.
        minutes = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE) + minutes + 24 * 60) % (24 * 60);
        // The 1410 from that example becomes 23 * 100 + 30 = 2330, and 10 becomes 10, meaning
        // 00:10.
        return minutes / 60 * 100 + minutes % 60;
    }

    private boolean locked() {
        return app.getSystemService(KeyguardManager.class).isKeyguardLocked();
    }

    @Test
    public void locksScreenInLockTimeWithAnotherAppInFront() {
        // The window runs from an hour ago to an hour ahead and a foreign package is in front, so
        // the first check locks.
        lock(-60, 60, "com.example.game");
        assertTrue(locked());
    }

    @Test
    public void spanOverMidnightHoldsFromStartToNextDaysStop() {
        // The stop time lies before the start on the clock, so the window wraps over midnight. Now
        // falls in the gap between stop and start, so the screen stays unlocked.
        lock(60, -1, "com.example.game");
        assertFalse(locked());
        // Start one minute ago and stop two minutes ago span almost a whole day that includes now,
        // so the next check must lock.
        setTimes(-1, -2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainService.CHECK_INTERVAL));
        assertTrue(locked());
    }

    @Test
    public void thisAppInFrontOrAnAllowedCallIsNotLocked() {
        // The service's own package in front is never locked. destroy ends this service before a
        // second one is built below.
        lock(-60, 60, "com.calbebex.childlock").destroy();
        assertFalse(locked());
        prefs.edit().putBoolean("permissionPhoneCall", true).commit();
        TelephonyManager telephonyManager = app.getSystemService(TelephonyManager.class);
        // An active call, together with permissionPhoneCall set true, keeps the screen unlocked
        // even though a game is in front.
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        lock(-60, 60, "com.example.game");
        assertFalse(locked());
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainService.CHECK_INTERVAL));
        assertTrue(locked());
        // a call without the permission is locked too
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        prefs.edit().putBoolean("permissionPhoneCall", false).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainService.CHECK_INTERVAL));
        assertTrue(locked());
    }

    @Test
    public void warnsOnceTenMinutesBeforeAndAgainNextDay() {
        // Start is 9 minutes away, inside the ten-minute warning span. Three check intervals pass,
        // yet only one toast is expected.
        lock(9, 60, "com.example.game");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * MainService.CHECK_INTERVAL));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.mainLockSoon), ShadowToast.getTextOfLatestToast());
        assertFalse(locked());
        // Once the lock time begins the warning is due again for the next day
        setTimes(-1, 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainService.CHECK_INTERVAL));
        // The default true makes this pass only if the service stored false once the lock time
        // began.
        assertFalse(prefs.getBoolean("mAlreadyToastBefore10", true));
    }

    @Test
    public void notificationShowsLockTimesWhileItRuns() {
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        // The window starts two hours from now, so the service runs unlocked and shows its
        // notification.
        ServiceController<MainService> service = lock(120, 180, "com.example.game");
        Notification notification = shadowOf(notificationManager).getNotification(MainService.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        // The text is both saved times formatted by Util.formatTime and joined by " - ".
        assertEquals(Util.formatTime(prefs.getInt("mStartTime", 0)) + " - " + Util.formatTime(prefs.getInt("mStopTime", 0)),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        service.destroy();
        // Destroying the service takes its notification away.
        assertEquals(0, shadowOf(notificationManager).size());

        // With displayIcon set false, a new service posts no notification at all.
        prefs.edit().putBoolean("displayIcon", false).commit();
        lock(120, 180, "com.example.game");
        assertEquals(0, shadowOf(notificationManager).size());
    }
}
