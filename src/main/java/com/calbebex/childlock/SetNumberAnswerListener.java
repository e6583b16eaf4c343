/*
 * Set button of a number question: it parses the label's text into the question's answer, so "35"
 * stores 35, then calls moveNext. The label starts at 20, so an untouched bar stores 20.
 */
package com.calbebex.childlock;

import android.view.View;
import android.widget.TextView;

class SetNumberAnswerListener implements View.OnClickListener {

	private final TextView answerView;
	private final int index;
	final QuestionnaireActivity activity;

	SetNumberAnswerListener(QuestionnaireActivity questionnaireActivity, int index, TextView answerView) {
		this.activity = questionnaireActivity;
		this.index = index;
		this.answerView = answerView;
	}

	@Override
	public void onClick(View view) {
		activity.questions.get(index).setAnswer(Integer.parseInt(answerView.getText().toString()));
		activity.moveNext(index);
	}

}
