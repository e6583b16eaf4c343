/*
 * Runs an in-app questionnaire. onCreate first asks whether the user will take part. Questions are
 * then shown one at a time, and showQuestion builds buttons, a seek bar or a text field depending
 * on the question type. The answer listeners store results in the shared questions list and call
 * moveNext, which skips items whose condition fails. Passing the last item calls showLoading to
 * submit, and the back key walks backwards with the same skipping.
 */
package com.calbebex.childlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class QuestionnaireActivity extends Activity {

	private LinearLayout questionView;
	private TextView questionText;
	/**
	 * Replaced on every showLoading call; SubmitAnswersTask dismisses whichever instance is
	 * current when it finishes.
	 */
	ProgressDialog progressDialog;
	/**
	 * SubmitAnswersTask subtracts this millisecond value from the current time to fill the TIME
	 * field.
	 */
	long startTime;

	ArrayList<Question> questions = new ArrayList<>();

	/**
	 * Index of the question on screen, kept so the back key knows where to step back from.
	 */
	private int currentIndex = 0;

	// Returns the response body, or null on failure or an empty response.
	public static String postForm(List nameValuePairs, String url) {
		// A fresh client is created for each call, and the finally block shuts its connection
		// manager down on every path.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(new URI(url));

			Log.d("MainActivity", "URI_OK");
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			Log.d("MainActivity", "POST開始");
			String response = httpClient.execute(httpPost,
					new StringResponseHandler());
			if (response == null || response.equals(""))
				response = null;
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Shows a cancelable spinner and starts a new SubmitAnswersTask. A retry calls this method
	 * again, because an AsyncTask instance can run only once.
	 */
	final void showLoading() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
		new SubmitAnswersTask(this).execute(new Void[0]);
	}

	/**
	 * Clears the previous controls first. An index past the end starts submission instead, and a
	 * type other than select, number or free leaves only the question text.
	 */
	final void showQuestion(int index) {
		questionView.removeAllViews();
		if (index < questions.size()) {
			Question question = questions.get(index);
			questionText.setText(question.getContent());
			if (question.getType().equals("select")) {
				// 選択型
				for (int i = 0; i < question.getNotes().size(); i++) {
					Button b = new Button(this);
					b.setText(question.getNotes().get(i));
					b.setOnClickListener(new AnswerClickListener(this, index, i));
					questionView.addView(b);
				}
			} else if (question.getType().equals("number")) {
				// 数字入力
				TextView tv1 = new TextView(this);
				tv1.setTextSize(30);
				// Only the first note is used, as a label; a number question with no notes throws
				// here.
				tv1.setText(questions.get(index).getNotes().get(0));
				questionView.addView(tv1);
				TextView answerView = new TextView(this);
				answerView.setTextSize(30);
				// Label and bar both start at 20, and SetNumberAnswerListener later parses this
				// label's text.
				answerView.setText(String.valueOf(20));
				questionView.addView(answerView);
				SeekBar sb = new SeekBar(this);
				sb.setProgress(20);
				sb.setOnSeekBarChangeListener(new SeekBarLabelListener(this,
						answerView));
				questionView.addView(sb);
				Button setButton = new Button(this);
				setButton.setText(getString(R.string.questionnaireSet));
				setButton.setOnClickListener(new SetNumberAnswerListener(this,
						index, answerView));
				questionView.addView(setButton);
				Button ignore = new Button(this);
				ignore.setText(getString(R.string.questionnaireIgnore));
				ignore.setOnClickListener(new SkipAnswerListener(this, index));
				questionView.addView(ignore);
			} else if (question.getType().equals("free")) {
				// 自由記述
				EditText editView = new EditText(this);
				questionView.addView(editView);
				Button setButton = new Button(this);
				setButton.setText(getString(R.string.questionnaireSet));
				setButton.setOnClickListener(new SetFreeAnswerListener(this,
						index, editView));
				questionView.addView(setButton);
			}
		} else {
			showLoading();
		}
	}

	/**
	 * Each later question's term has the form "qid:answer". For example, "2:1" shows that question
	 * only if question 2 was answered 1; otherwise the recursion moves on, and running off the end
	 * submits.
	 */
	final void moveNext(int index) {
		if (index + 1 >= questions.size()) {
			showLoading();
		} else {
			currentIndex = index + 1;
			Log.i("QuestionnaireActivity", questions.get(index + 1).toString());
			String term = questions.get(index + 1).getTerm();
			if (term.equals("")) {
				showQuestion(index + 1);
			} else {
				String[] split = term.split(":");
				Question q = findQuestionById(Integer.parseInt(split[0]));
				if (q != null
						&& q.getAnswer() == Integer.parseInt(split[1])) {
					showQuestion(index + 1);
				} else {
					moveNext(index + 1);
				}
			}
		}
	}

	/**
	 * Mirrors moveNext going backwards with the same term test, so hidden questions are skipped
	 * again. Stepping back before the first question closes the activity, and answers already
	 * given are kept.
	 */
	private void movePrevious(int index) {
		if (index - 1 < 0) {
			finish();
		} else {
			currentIndex = index - 1;
			String term = questions.get(index - 1).getTerm();
			if (term.equals("")) {
				showQuestion(index - 1);
			} else {
				String[] split = term.split(":");
				Question q = findQuestionById(Integer.parseInt(split[0]));
				if (q != null
						&& q.getAnswer() == Integer.parseInt(split[1])) {
					showQuestion(index - 1);
				} else {
					movePrevious(index - 1);
				}
			}
		}
	}

	/**
	 * Linear search that returns null for an unknown qid; both move methods treat null as a failed
	 * condition.
	 */
	private Question findQuestionById(int qid) {
		for (int i = 0; i < questions.size(); i++) {
			if (questions.get(i).getQid() == qid) {
				return questions.get(i);
			}
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.questionnaire);

		questionText = (TextView) findViewById(R.id.QuestionText);
		questionView = (LinearLayout) findViewById(R.id.QuestionView);
		Intent intent = getIntent();
		// pattern goes to all three button listeners, and neutral adds the middle "another time"
		// button.
		int pattern = intent.getIntExtra("pattern", 0);
		boolean neutral = intent.getBooleanExtra("neutral", false);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.questionnaireTitle));
		builder.setMessage(getString(R.string.questionnaireMessage));
		builder.setPositiveButton("Yes", new QuestionnaireSubmitListener(this, pattern));
		if (neutral) {
			builder.setNeutralButton(getString(R.string.questionnaireAnotherTime), new QuestionnaireDeclineListener(this, pattern));
		}
		builder.setNegativeButton("No", new QuestionnaireAcceptListener(this, pattern));
		builder.setCancelable(true);
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always steps to the previous shown question, and false is returned for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			movePrevious(currentIndex);
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
