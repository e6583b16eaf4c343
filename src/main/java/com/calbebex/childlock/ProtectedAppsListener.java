/*
 * Dialog click handler that passes any button press on to the MainActivity it was built with.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;

class ProtectedAppsListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	ProtectedAppsListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.openHuaweiProtectSettings();
	}

}
