/*
 * Waits 1.5 s, then posts 51 fade steps with alpha 0, 5, … 250 every 30 ms, about 1.5 s in total.
 * It then opens MainActivity and finishes the splash. An interruption ends the run without
 * starting MainActivity.
 */
package com.calbebex.childlock;

import android.content.Intent;
import android.widget.LinearLayout;

class SplashRunnable implements Runnable {


	private final LinearLayout layout;
	final SplashActivity activity;

	SplashRunnable(SplashActivity splashActivity, LinearLayout logoImageFilter) {
		activity = splashActivity;
		layout = logoImageFilter;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(1500);
			for (int i = 0; i < 255; i += 5) {
				Thread.sleep(30);
				activity.handler.post(new FadeRunnable(this, layout, i));
			}
			Intent intent = new Intent(activity, MainActivity.class);
			activity.startActivity(intent);
			activity.finish();
		} catch (Exception e) {
		}
	}
}
