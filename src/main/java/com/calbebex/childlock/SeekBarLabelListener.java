/*
 * Keeps a text label showing a seek bar's current value as a plain number. The label updates on
 * every change, whether the user or code made it, and the start and stop of touch tracking need
 * nothing.
 */
package com.calbebex.childlock;

import android.widget.SeekBar;
import android.widget.TextView;

class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {

	private final TextView label;
	final QuestionnaireActivity activity;

	SeekBarLabelListener(QuestionnaireActivity questionnaireActivity, TextView label) {
		this.activity = questionnaireActivity;
		this.label = label;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		label.setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
