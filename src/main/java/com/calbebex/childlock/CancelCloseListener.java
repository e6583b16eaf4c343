/*
 * Dialog button handler with an empty body, so the press does nothing beyond the dialog dismissing
 * itself as usual.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;

class CancelCloseListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	CancelCloseListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
