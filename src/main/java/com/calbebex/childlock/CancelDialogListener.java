/*
 * On a button press, asks CancelActivity to open its managed dialog with id 2 through
 * Activity.showDialog.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final CancelActivity activity;

	CancelDialogListener(CancelActivity cancelActivity) {
		this.activity = cancelActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showDialog(2);
	}

}
