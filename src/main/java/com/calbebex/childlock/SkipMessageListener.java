/*
 * Saves the skipProtectedAppsMessage choice each time the check box changes, committing through
 * the editor it was given so the value is stored at once.
 */
package com.calbebex.childlock;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class SkipMessageListener implements android.widget.CompoundButton.OnCheckedChangeListener {

	private final SharedPreferences.Editor editor;
	final MainActivity activity;

	SkipMessageListener(MainActivity mainActivity, SharedPreferences.Editor editor) {
		this.activity = mainActivity;
		this.editor = editor;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		editor.putBoolean("skipProtectedAppsMessage", isChecked);
		editor.commit();
	}

}
