/*
 * Button handler that shows the mainUsageCancel string as a long toast and then finishes
 * MainActivity.
 */
package com.calbebex.childlock;

import android.content.DialogInterface;
import android.widget.Toast;

class UsageCancelListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	UsageCancelListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(activity, activity.getString(R.string.mainUsageCancel), Toast.LENGTH_LONG).show();
		activity.finish();
	}

}
