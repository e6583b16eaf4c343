/*
 * Set button of a free-text question: it stores the field's text as the question's other value and
 * then calls moveNext. The numeric answer is left unchanged, so it is still sent.
 */
package com.calbebex.childlock;

import android.view.View;
import android.widget.EditText;

class SetFreeAnswerListener implements View.OnClickListener {

	private final int index;
	private final EditText answerField;
	final QuestionnaireActivity questionnaireActivity;

	SetFreeAnswerListener(QuestionnaireActivity questionnaireActivity, int index, EditText answerField) {
		this.questionnaireActivity = questionnaireActivity;
		this.index = index;
		this.answerField = answerField;
	}

	@Override
	public void onClick(View view) {
		questionnaireActivity.questions.get(index).setOther(answerField.getText().toString());
		questionnaireActivity.moveNext(index);
	}
}
