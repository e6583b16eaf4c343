/*
 * Dialog button handler that just finishes the questionnaire activity; nothing is stored or sent
 * here.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;

class QuestionnaireAcceptListener implements DialogInterface.OnClickListener {

	final QuestionnaireActivity activity;

	QuestionnaireAcceptListener(QuestionnaireActivity questionnaireActivity, int pattern) {
		this.activity = questionnaireActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
