/*
 * Background service that, once created, polls every second to lock the screen during the
 * configured time window and shows a notification giving that window. onCreate builds the handler
 * and a LockCheckRunnable, which calls checkLock and reposts itself; onDestroy removes it and
 * cancels the notification. checkLock rereads the times and flags from the default
 * SharedPreferences on every tick, so changes take effect on the next tick, and it keeps its
 * warning flag there between ticks. getForegroundPackage reports the current app by reading usage
 * events and caches the last package it saw in a field.
 */
package com.calbebex.childlock;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.calbebex.childlock.b.Util;

import java.util.Calendar;

import app.notification.compat.NotificationBuilder;

public class MainService extends Service {
    static final int NOTIFICATION_ID = 1;
    static final long CHECK_INTERVAL = 1000;
    /**
     * Created in onCreate on the main thread; LockCheckRunnable posts onto it, so every check runs
     * on that thread.
     */
    Handler handler;
    private LockCheckRunnable lockCheck;
    private SharedPreferences preferences;
    /**
     * Last package seen moving to the foreground, kept between calls because a query window may
     * contain no such event.
     */
    private String foregroundPackage;
    /**
     * Wall-clock end of the last usage query, so each query starts where the previous one stopped;
     * it is 0 until the first query.
     */
    private long eventsReadUntil;

    // Locks the screen while the time of day is between mStartTime and mStopTime (hour * 100 + minute)
    final void checkLock() {
        // Both times are -1 when unset and are otherwise stored as hour * 100 + minute, e.g. 2130
        // for 21:30.
        int startTime = this.preferences.getInt("mStartTime", -1);
        int stopTime = this.preferences.getInt("mStopTime", -1);
        Calendar calendar = Calendar.getInstance();
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // Converts to minutes since midnight: 2130 gives 21 * 60 + 30 = 1290 and 700 gives 420.
        // With those values start > stop, so the lock holds when now >= 1290 or now < 420, that is
        // from 21:30 to 06:59. Equal start and stop take the same branch and hold at every minute.
        int start = (startTime / 100) * 60 + startTime % 100;
        int stop = (stopTime / 100) * 60 + stopTime % 100;
        // Over midnight when the stop time is before the start time
        boolean lockTime = start < stop ? (start <= now && now < stop) : (now >= start || now < stop);
        // Records in preferences that the 10-minute warning was shown, so the once-per-second
        // check shows it only once before each window.
        boolean alreadyToast = this.preferences.getBoolean("mAlreadyToastBefore10", false);
        if (!lockTime) {
            // Minutes until start, wrapped over midnight with + 1440 and % 1440. With start 1290
            // and now 1282 this gives 8, so the warning appears from 10 minutes before start.
            if ((start - now + 1440) % 1440 <= 10 && !alreadyToast) {
                this.preferences.edit().putBoolean("mAlreadyToastBefore10", true).commit();
                Toast.makeText(this, getString(R.string.mainLockSoon), Toast.LENGTH_LONG).show();
            }
            return;
        }
        // Clearing the flag once lock time begins lets the warning appear again before the next
        // window.
        if (alreadyToast) {
            this.preferences.edit().putBoolean("mAlreadyToastBefore10", false).commit();
        }
        // No lock while this app is in front, so its own screens stay reachable during lock time.
        if (getPackageName().equals(getForegroundPackage())) {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // With the phone-call option on, a ringing or active call skips this tick, and the lock
        // resumes on the first tick after the call ends.
        if (this.preferences.getBoolean("permissionPhoneCall", false)
                && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Locking needs the app's device admin to be active; otherwise the check does nothing.
        if (devicePolicyManager.isAdminActive(new ComponentName(this, MyDeviceAdminReceiver.class))) {
            devicePolicyManager.lockNow();
        }
    }

    private String getForegroundPackage() {
        // Before API 21 the first entry of the running-task list is taken as the foreground app.
        if (Build.VERSION.SDK_INT < 21) {
            return ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        // Reads only the events since the last check, at most a day back
        long now = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        // The 24-hour floor limits the first query, made while eventsReadUntil is still 0.
        UsageEvents events = usageStatsManager.queryEvents(Math.max(this.eventsReadUntil, now - 24 * 60 * 60 * 1000L), now);
        this.eventsReadUntil = now;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            // Later events overwrite earlier ones, so the last move to the foreground within the
            // window is kept.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                this.foregroundPackage = event.getPackageName();
            }
        }
        // Returns null if no foreground event has been seen yet. The caller compares its own
        // package name against this value with equals, so null counts as another app and the lock
        // still applies.
        return this.foregroundPackage;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no interface; the service is used by starting and stopping it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.handler = new Handler();
        this.lockCheck = new LockCheckRunnable(this);
        // The first check runs as soon as the handler processes it, without waiting for the
        // interval.
        this.handler.post(this.lockCheck);
        // The notification is on by default. Its text shows the window as HH:MM - HH:MM, with
        // 00:00 for a missing time, and tapping it opens MainActivity.
        if (this.preferences.getBoolean("displayIcon", true)) {
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
            Notification notification = new NotificationBuilder(this).setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(Util.formatTime(this.preferences.getInt("mStartTime", 0)) + " - "
                            + Util.formatTime(this.preferences.getInt("mStopTime", 0)))
                    .setContentIntent(contentIntent).build();
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after it is killed, and onCreate then
        // restarts the check loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the callback breaks the self-reposting loop; the same NOTIFICATION_ID cancels
        // the notification that onCreate posted.
        this.handler.removeCallbacks(this.lockCheck);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }
}
