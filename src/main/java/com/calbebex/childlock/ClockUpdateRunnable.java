/*
 * Copies MainActivity's startTime and stopTime into their labels; a negative value means no time
 * is set and shows "--:--", otherwise Util.formatTime renders the stored hour*100+minute number.
 */
package com.calbebex.childlock;

import com.calbebex.childlock.b.Util;

class ClockUpdateRunnable implements Runnable {

	final MainActivity activity;

	ClockUpdateRunnable(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void run() {
		if (activity.startTime >= 0) {
			activity.startTimeText.setText(Util.formatTime(activity.startTime));
		} else {
			activity.startTimeText.setText("--:--");
		}
		if (activity.stopTime >= 0) {
			activity.stopTimeText.setText(Util.formatTime(activity.stopTime));
		} else {
			activity.stopTimeText.setText("--:--");
		}
	}
}
