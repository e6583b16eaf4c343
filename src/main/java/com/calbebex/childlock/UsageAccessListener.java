/*
 * Opens the system's usage access settings screen, then dismisses MainActivity's usageDialog so it
 * is gone when the user comes back.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class UsageAccessListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	UsageAccessListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
		activity.usageDialog.dismiss();
	}
}
