/*
 * Compares the text typed into the secret question dialog with the stored secret answer. A match
 * logs success and calls CancelActivity.unlock; anything else logs failure and shows a toast. In
 * both cases the activity finishes afterwards.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class SecretQuestionListener implements android.content.DialogInterface.OnClickListener {

	private final String secretAnswer;
	private final View dialogView;
	final CancelActivity activity;

	SecretQuestionListener(CancelActivity cancelActivity, final View dialogView, String secretAnswer) {
		this.activity = cancelActivity;
		this.dialogView = dialogView;
		this.secretAnswer = secretAnswer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EditText ansET = (EditText) dialogView.findViewById(R.id.questionDialogAnswer);
		String inputAnswer = ansET.getText().toString();
		// The match is exact and case-sensitive, and an empty stored answer never matches, so
		// empty input cannot unlock.
		if (!secretAnswer.equals("") && secretAnswer.equals(inputAnswer)) {
			activity.logger.addLog("CancelActivity", "secret question is correct");
			activity.unlock();
		} else {
			activity.logger.addLog("CancelActivity", "secret question is incorrect");
			Toast.makeText(activity, activity.getString(R.string.cancelAnswerIsNotCorrect), Toast.LENGTH_SHORT).show();
		}
		activity.finish();
	}

}
