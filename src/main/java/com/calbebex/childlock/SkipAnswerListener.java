/*
 * Skip button of a number question: it stores -1, the same as the unanswered default, then moves
 * on with moveNext.
 */
package com.calbebex.childlock;

import android.view.View;

class SkipAnswerListener implements View.OnClickListener {

	private final int index;
	final QuestionnaireActivity activity;

	SkipAnswerListener(QuestionnaireActivity questionnaireActivity, int index) {
		this.activity = questionnaireActivity;
		this.index = index;
	}

	@Override
	public void onClick(View view) {
		activity.questions.get(index).setAnswer(-1);
		activity.moveNext(index);
	}
}
