/*
 * Dialog button handler that reopens the password dialog by calling
 * MainActivity.showPasswordDialog.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;

class ReloadListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	ReloadListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showPasswordDialog();
	}

}
