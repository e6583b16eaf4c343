/*
 * Sends the questionnaire answers off the main thread. doInBackground builds a form and posts it
 * with QuestionnaireActivity.postForm. onPostExecute then runs back on the main thread, dismisses
 * the spinner, and either thanks the user and closes the activity or offers a retry. The upload
 * counts as successful only when the body is exactly "OK".
 */
package com.calbebex.childlock;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.calbebex.childlock.b.Util;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

class SubmitAnswersTask extends AsyncTask {

	final QuestionnaireActivity activity;

	SubmitAnswersTask(QuestionnaireActivity questionnaireActivity) {
		this.activity = questionnaireActivity;
	}

	protected String submitAnswers(Void... params) {
		String id = Util.md5(Util.getAndroidId(activity));
		// The fields are PKEY, USER, TIME and NUM, then QID, ANSWER and FREE suffixed by index.
		// Two questions give QID0, ANSWER0, FREE0, QID1, ANSWER1 and FREE1, and skipped answers
		// are sent as -1.
		ArrayList nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("PKEY", "ChildLock"));
		nameValuePairs.add(new BasicNameValuePair("USER", id));
		nameValuePairs.add(new BasicNameValuePair("TIME", String.valueOf(System.currentTimeMillis() - activity.startTime)));
		nameValuePairs.add(new BasicNameValuePair("NUM", String.valueOf(activity.questions.size())));
		for (int i = 0; i < activity.questions.size(); i++) {
			Question q = activity.questions.get(i);
			nameValuePairs.add(new BasicNameValuePair("QID" + i, String.valueOf(q.getQid())));
			nameValuePairs.add(new BasicNameValuePair("ANSWER" + i, String.valueOf(q.getAnswer())));
			nameValuePairs.add(new BasicNameValuePair("FREE" + i, q.getOther()));
		}
		// The server's address is the setting "answerUrl"
		return QuestionnaireActivity.postForm(nameValuePairs, PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("answerUrl", "http://questionnaire.example/answer.php"));
	}

	protected void showResult(String result) {
		activity.progressDialog.dismiss();
		// A null body, an empty one, or any text other than "OK" leads to the retry dialog.
		if (result == null || !result.equals("OK")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Connection error");
			builder.setMessage(activity.getString(R.string.questionnaireCheckConnection));
			builder.setPositiveButton(activity.getString(R.string.questionnaireRetry), new RetryListener(this));
			builder.setCancelable(true);
			builder.create().show();
		} else {
			Toast.makeText(activity, activity.getString(R.string.questionnaireThanks) , Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return submitAnswers((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((String) result);
	}
}
