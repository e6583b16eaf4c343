/*
 * Stores a picked start time as hour*100+minute, so 21:30 becomes 2130, then asks MainActivity to
 * refresh.
 */
package com.calbebex.childlock;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {

	final MainActivity activity;

	StartTimeSetListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		activity.startTime = hourOfDay * 100 + minute;
		activity.refresh();
	}

}
