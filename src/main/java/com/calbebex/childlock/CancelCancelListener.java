/*
 * When the dialog it is attached to is cancelled, for example with the back key, writes a "finish"
 * log entry and closes CancelActivity.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;

class CancelCancelListener implements android.content.DialogInterface.OnCancelListener {

	final CancelActivity activity;

	CancelCancelListener(CancelActivity cancelActivity) {
		this.activity = cancelActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.logger.addLog("CancelActivity", "finish");
		activity.finish();
	}

}
