/*
 * Static helpers used across the app: formatting of the hour * 100 + minute values, a check
 * whether MainService is running, the month token with its MD5 hex helper, and the device's
 * Android ID. None of them keep state, and getMonthToken depends only on the current year and
 * month.
 */
package com.calbebex.childlock.b;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import com.calbebex.childlock.MainService;

import java.security.MessageDigest;
import java.util.Calendar;

public class Util {

    // Times are stored as hour * 100 + minute
    public static String formatTime(int time) {
        // Integer division and remainder split the value: 2130 gives 21 and 30, hence 21:30, and
        // 700 gives 07:00.
        return String.format("%02d:%02d", time / 100, time % 100);
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and only an exact class-name match
        // counts.
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (MainService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // The alkey: the same on every phone within a month, another one the next month
    public static String getMonthToken() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1; the text is year/month without padding.
        String month = calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1);
        // Keeps the first eight hex digits of the digest, so the token carries 32 bits of it.
        return md5("ChildLock " + month).substring(0, 8);
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // b & 0xff makes the byte unsigned, so a byte of -1 prints as ff and every byte
                // gives exactly two digits, 32 characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so the checked exceptions are
            // rethrown unchecked instead of declared.
            throw new IllegalStateException(e);
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
