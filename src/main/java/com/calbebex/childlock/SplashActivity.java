/*
 * Shows the logo screen and starts SplashRunnable on a new thread. The Handler is created with the
 * activity on the main thread, so the fade steps posted to it run there.
 */
package com.calbebex.childlock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;

public class SplashActivity extends Activity {

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_logo);
		LinearLayout l = (LinearLayout) findViewById(R.id.logoImageFilter);
		Thread t = new Thread(new SplashRunnable(this, l));
		t.start();
	}
}
