/*
 * Final step of the password setup. It writes the password, secret question and answer,
 * MainActivity's start and stop times, an active-service flag and the two check box choices to the
 * default SharedPreferences. Then it calls startAndOnboard on the activity.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

class PasswordSaveListener implements android.content.DialogInterface.OnClickListener {

	private final String question;
	private final String password;
	private final String answer;
	private final CheckBox permissionBox;
	private final CheckBox displayIconBox;
	final PasswordDialogListener parent;

	PasswordSaveListener(PasswordDialogListener dialogListener, String password, String question, String answer, CheckBox permissionBox, CheckBox displayIconBox) {
		this.parent = dialogListener;
		this.password = password;
		this.question = question;
		this.answer = answer;
		this.permissionBox = permissionBox;
		this.displayIconBox = displayIconBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The preferences are fetched lazily and cached on the activity, so later code on
		// MainActivity reuses the same instance.
		if (parent.activity.preferences == null) {
			parent.activity.preferences = PreferenceManager.getDefaultSharedPreferences(parent.activity);
		}
		SharedPreferences.Editor editor = parent.activity.preferences.edit();
		editor.putString("Password", password);
		editor.putString("SecretQuestion", question);
		editor.putString("SecretAnswer", answer);
		editor.putInt("mStartTime", parent.activity.startTime);
		editor.putInt("mStopTime", parent.activity.stopTime);
		editor.putBoolean("mServiceWorking", true);
		editor.putBoolean("permissionPhoneCall", permissionBox.isChecked());
		editor.putBoolean("displayIcon", displayIconBox.isChecked());
		// commit writes synchronously, so every value is stored before startAndOnboard runs.
		editor.commit();
		parent.activity.startAndOnboard();
	}

}
