/*
 * Handles the confirm press of the password setup dialog by reading the password, secret question
 * and answer from its three fields. If any of them is empty, it shows a toast and saves nothing.
 * Otherwise it opens a second dialog that lists all three values for checking. Only that dialog's
 * positive button saves them, through PasswordSaveListener, together with the two check box
 * states.
 */
package com.calbebex.childlock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

class PasswordDialogListener implements android.content.DialogInterface.OnClickListener {

	private final View dialogView;
	private final CheckBox permissionBox;
	private final CheckBox displayIconBox;
	final MainActivity activity;

	PasswordDialogListener(MainActivity mainActivity, View dialogView, CheckBox permissionBox, CheckBox displayIconBox) {
		this.activity = mainActivity;
		this.dialogView = dialogView;
		this.permissionBox = permissionBox;
		this.displayIconBox = displayIconBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EditText passwordET = (EditText) dialogView.findViewById(R.id.dialogPassword);
		String password = passwordET.getText().toString();
		EditText questionET = (EditText) dialogView.findViewById(R.id.dialogQuestion);
		String question = questionET.getText().toString();
		EditText answerET = (EditText) dialogView.findViewById(R.id.dialogAnswer);
		String answer = answerET.getText().toString();
		// Only truly empty strings are rejected; a value made of spaces passes this check.
		if (password.equals("") || question.equals("") || answer.equals("")) {
			Toast.makeText(activity, activity.getString(R.string.mainBanSpace), Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
			// The check boxes are passed on rather than read here, so their state at the final
			// confirm is what gets stored. The null negative listener just closes the confirmation
			// dialog.
			alertDialog.setTitle(activity.getString(R.string.mainCheckPassword)).setMessage(
					activity.getString(R.string.mainPassword)
							+ "：　" + password + "\n" + activity.getString(R.string.mainQuestion)
							+ "：　" + question + "\n" + activity.getString(R.string.mainAnswer)
							+ "：　" + answer + "\n" + activity.getString(R.string.mainCheckAll))
					.setPositiveButton(activity.getString(R.string.mainSetting), new PasswordSaveListener(this, password, question, answer, permissionBox, displayIconBox))
					.setNegativeButton(activity.getString(R.string.mainCancel), null).show();
		}
	}

}
