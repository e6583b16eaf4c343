/*
 * Dialog button handler that finishes the questionnaire activity, leaving without recording
 * anything in this class.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;

class QuestionnaireDeclineListener implements DialogInterface.OnClickListener {

	final QuestionnaireActivity activity;

	QuestionnaireDeclineListener(QuestionnaireActivity questionnaireActivity, int pattern) {
		this.activity = questionnaireActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
