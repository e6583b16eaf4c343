/*
 * One step of the splash fade: SplashRunnable posts it to the UI handler, and it paints the logo
 * filter layout white at the given alpha, where 0 is transparent.
 */
package com.calbebex.childlock;

import android.graphics.Color;
import android.widget.LinearLayout;

class FadeRunnable implements Runnable {

	private final int alpha;
	private final LinearLayout layout;
	final SplashRunnable runner;

	FadeRunnable(SplashRunnable runner, LinearLayout layout, int alpha) {
		this.runner = runner;
		this.layout = layout;
		this.alpha = alpha;
	}


	@Override
	public void run() {
		layout.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
	}

}
