/*
 * Saves only MainActivity's start and stop times and the active-service flag, leaving the password
 * fields untouched, then calls startAndOnboard. The preferences are fetched lazily and cached on
 * the activity, and commit finishes writing before that call.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class SaveSettingsListener implements android.content.DialogInterface.OnClickListener {

	final MainActivity activity;

	SaveSettingsListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.preferences == null) {
			activity.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		}
		SharedPreferences.Editor editor = activity.preferences.edit();
		editor.putInt("mStartTime", activity.startTime);
		editor.putInt("mStopTime", activity.stopTime);
		editor.putBoolean("mServiceWorking", true);
		editor.commit();
		activity.startAndOnboard();
	}
}
