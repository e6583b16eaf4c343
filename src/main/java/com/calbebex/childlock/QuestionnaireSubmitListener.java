/*
 * Starts the questionnaire of one pattern. It stamps the start time on the activity, loads that
 * pattern's questions from resources into the activity's list and shows the first one.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;

class QuestionnaireSubmitListener implements DialogInterface.OnClickListener {

	private final int pattern;
	final QuestionnaireActivity activity;

	QuestionnaireSubmitListener(QuestionnaireActivity questionnaireActivity, int pattern) {
		this.activity = questionnaireActivity;
		this.pattern = pattern;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startTime = System.currentTimeMillis();
		// The questions of pattern N are the string array "questionnaireN"
		int id = activity.getResources().getIdentifier("questionnaire" + pattern, "array", activity.getPackageName());
		// getIdentifier yields 0 for a missing array, and getStringArray then throws
		// Resources.NotFoundException.
		for (String line : activity.getResources().getStringArray(id)) {
			activity.questions.add(new Question(activity, line));
		}
		// Index 0 is the first line added; AnswerClickListener moves on from there.
		activity.showQuestion(0);
	}
}
