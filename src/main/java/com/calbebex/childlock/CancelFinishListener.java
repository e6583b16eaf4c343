/*
 * Button handler with the same effect as the cancel listener: it records "finish" in
 * CancelActivity's log, then finishes the activity.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;

class CancelFinishListener implements android.content.DialogInterface.OnClickListener {

	final CancelActivity activity;

	CancelFinishListener(CancelActivity cancelActivity) {
		this.activity = cancelActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.logger.addLog("CancelActivity", "finish");
		activity.finish();
	}
}
