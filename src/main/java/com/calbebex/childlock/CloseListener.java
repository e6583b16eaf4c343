/*
 * Dialog button handler with an empty body; the press has no effect beyond the dialog closing
 * itself.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;

class CloseListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	CloseListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
