/*
 * Unlock screen for the running lock service. On every resume it shows a password dialog, and
 * onClickCancel checks the typed text against the stored password or a month token, stopping
 * MainService and clearing its running flags on success. A second dialog shows the stored secret
 * question and hands the stored answer to its listener. Every path through onClickCancel finishes
 * the activity, so each visit allows a single attempt. A LogStore created on the first resume
 * records each step.
 */
package com.calbebex.childlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calbebex.childlock.a.LogStore;
import com.calbebex.childlock.b.Util;

public class CancelActivity extends Activity {
    private View dialogView;
    /**
     * Created lazily in onResume, so it is null before the first resume; createDialog case 2 uses
     * it and depends on that order.
     */
    LogStore logger;

    private Dialog createDialog(int id) {
        Dialog dialog = null;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (id) {
            case 1:
                // Kept in a field because onClickCancel later reads the password field from it, so
                // onClickCancel needs dialog 1 to have been created first.
                dialogView = layoutInflater.inflate(R.layout.cancel_dialog, null);
                dialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher)
                        .setTitle(getString(R.string.cancelTitle)).setView(dialogView)
                        .setNeutralButton(getString(R.string.cancelForgot), new CancelDialogListener(this))
                        .setNegativeButton(getString(R.string.cancelCancel), new CancelFinishListener(this))
                        .setOnCancelListener(new CancelCancelListener(this)).setCancelable(true).create();
                break;
            case 2:
                // A missing question or answer defaults to an empty string, so with nothing stored
                // the dialog shows a blank question.
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                String secretQuestionText = defaultSharedPreferences.getString("SecretQuestion", "");
                String secretAnswerText = defaultSharedPreferences.getString("SecretAnswer", "");
                View questionView = layoutInflater.inflate(R.layout.question_dialog, null);
                ((TextView) questionView.findViewById(R.id.questionDialogQuestionText)).setText(secretQuestionText);
                this.logger.addLog("CancelActivity", "secret question onResume");
                // This case returns directly; any id other than 1 or 2 gets null from this method.
                return new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle(getString(R.string.cancelTitle))
                        .setView(questionView).setPositiveButton(getString(R.string.xmlCancelUnlock),
                                new SecretQuestionListener(this, questionView, secretAnswerText))
                        .setNegativeButton(getString(R.string.cancelCancel), new CancelFinishClickListener(this))
                        .setCancelable(true).create();
        }
        return dialog;
    }

    final void unlock() {
        stopService(new Intent(this, MainService.class));
        Log.i("CancelActivity", "Service stopped");
        Toast.makeText(this, getString(R.string.cancelUnlocked), Toast.LENGTH_SHORT).show();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Clearing both flags marks the lock as no longer working for other code that reads these
        // preferences.
        edit.putBoolean("mServiceWorking", false);
        edit.putBoolean("mAlreadyToastBefore10", false);
        edit.commit();
    }

    public void onClickCancel(View view) {
        String input = ((EditText) this.dialogView.findViewById(R.id.passwordDialogPassword)).getText().toString();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String password = defaultSharedPreferences.getString("Password", "");
        String monthToken = Util.getMonthToken();
        // An empty stored password never matches, so empty input cannot unlock through this
        // branch.
        if (!password.equals("") && password.equals(input)) {
            this.logger.addLog("CancelActivity", "password is correct");
            unlock();
        } else if (monthToken.equals(input)) {
            // An alkey stays usable for three days after its first use
            if (!defaultSharedPreferences.getString("mUsedAlkey", "").equals(input)
                    || System.currentTimeMillis() - defaultSharedPreferences.getLong("mAlkeyUsedDay", 0) < 259200000) {
                // For example, the first entry of this month's token differs from the stored one,
                // so it unlocks. The same token two days later is within the window and unlocks
                // again. Four days after first use it is refused.
                this.logger.addLog("CancelActivity", "password is correct to alkey");
                unlock();
                // Only the first use records the token and its time, so the three days count from
                // first use, not from the latest one.
                if (!defaultSharedPreferences.getString("mUsedAlkey", "").equals(input)) {
                    SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                    edit.putString("mUsedAlkey", monthToken);
                    edit.putLong("mAlkeyUsedDay", System.currentTimeMillis());
                    edit.commit();
                }
                Toast.makeText(this, getString(R.string.cancelAlkeyWill), Toast.LENGTH_LONG).show();
            } else {
                this.logger.addLog("CancelActivity", "This alkey is unavailable");
                Toast.makeText(this, getString(R.string.cancelAlkeyBan), Toast.LENGTH_LONG).show();
            }
        } else {
            this.logger.addLog("CancelActivity", "password is incorrect");
            Toast.makeText(this, getString(R.string.cancelAnswerIsNotCorrect), Toast.LENGTH_SHORT).show();
        }
        // Runs on every branch, including wrong input.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return createDialog(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.logger == null) {
            this.logger = new LogStore(this);
        }
        this.logger.addLog("CancelActivity", "onResume");
        // After the first call, showDialog reuses the dialog already created for id 1, so
        // createDialog does not run again on later resumes of this instance.
        showDialog(1);
    }
}
