package com.calbebex.childlock;

import android.view.View;

class SkipAnswerListener implements View.OnClickListener {

	private final int index;
	final QuestionnaireActivity activity;

	SkipAnswerListener(QuestionnaireActivity questionnaireActivity, int index2) {
		this.activity = questionnaireActivity;
		this.index = index2;
	}

	@Override
	public void onClick(View view) {
		activity.questions.get(index).setAnswer(-1);
		activity.moveNext(index);
	}
}
