/*
 * Uses the same encoding for the stop time, so 7:05 is stored as 705, then calls
 * MainActivity.refresh.
 */
package com.calbebex.childlock;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class StopTimeSetListener implements TimePickerDialog.OnTimeSetListener {

	final MainActivity activity;

	StopTimeSetListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		activity.stopTime = hourOfDay * 100 + minute;
		activity.refresh();
	}

}
