/*
 * Retry button of the connection error dialog: it calls showLoading again, which shows a new
 * spinner and starts a fresh SubmitAnswersTask.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;

class RetryListener implements DialogInterface.OnClickListener {

	final SubmitAnswersTask task;

	RetryListener(SubmitAnswersTask submitAnswersTask) {
		task = submitAnswersTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.activity.showLoading();
	}
}
