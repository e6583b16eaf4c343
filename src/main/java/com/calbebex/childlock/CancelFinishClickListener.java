/*
 * Button handler that writes a "finish" entry to CancelActivity's logger and then closes the
 * activity, in that order.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;

class CancelFinishClickListener implements DialogInterface.OnClickListener {

	final CancelActivity activity;

	CancelFinishClickListener(CancelActivity cancelActivity) {
		this.activity = cancelActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.logger.addLog("CancelActivity", "finish");
		activity.finish();
	}
}
