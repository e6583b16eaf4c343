/*
 * Blocks its thread for two seconds, then sets MainActivity's logoTapCount to zero; an interrupted
 * sleep still reaches the reset.
 */
package com.calbebex.childlock;

class DelayRunnable implements Runnable {

	final MainActivity activity;

	DelayRunnable(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
		}
		activity.logoTapCount = 0;
	}

}
