/*
 * Each addLog call writes the entry to logcat at info level and appends it, with a timestamp, to
 * FILE_NAME. The file is opened and closed on every call, so nothing stays open between calls.
 */
package com.calbebex.childlock.a;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Keeps the events of the cancel screen in the app's private storage, one line each
public class LogStore {
    public static final String FILE_NAME = "childlock.log";
    private final Context context;

    public LogStore(Context context) {
        this.context = context;
    }

    public void addLog(String tag, String message) {
        Log.i(tag, message);
        // Locale.US keeps the timestamp digits plain; a finished line reads like the timestamp
        // followed by CancelActivity: onResume.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try {
            // MODE_APPEND keeps earlier lines; the file sits in the app's private files directory.
            FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_APPEND);
            out.write((time + " " + tag + ": " + message + "\n").getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            // A failed write is only logged, and callers never see the error.
            Log.e(tag, "log not kept", e);
        }
    }
}
