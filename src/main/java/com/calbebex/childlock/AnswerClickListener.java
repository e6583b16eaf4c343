/*
 * Click handler for one answer button. It stores the chosen value on the question at index, then
 * has the activity move on from that question.
 */
package com.calbebex.childlock;

import android.view.View;

class AnswerClickListener implements View.OnClickListener {

	private final int index;
	private final int choice;
	final QuestionnaireActivity activity;

	AnswerClickListener(QuestionnaireActivity questionnaireActivity, int index, int choice) {
		this.activity = questionnaireActivity;
		this.index = index;
		this.choice = choice;
	}

	@Override
	public void onClick(View view) {
		// questions must already hold an entry at index; the list is loaded when the questionnaire
		// is submitted.
		activity.questions.get(index).setAnswer(choice);
		activity.moveNext(index);
	}
}
