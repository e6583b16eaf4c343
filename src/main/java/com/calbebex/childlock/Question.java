/*
 * Holds one questionnaire item parsed from a semicolon-separated line, plus the user's reply.
 * QuestionnaireActivity reads type, notes and term to build the screen and decide which items to
 * skip. The answer listeners write answer and other; answer stays -1 until one of them sets it.
 */
package com.calbebex.childlock;

import android.util.Log;

import java.util.ArrayList;

class Question {
	int qid = 0;
	String content = "";
	String type = "";
	String term = "";
	ArrayList<String> notes = new ArrayList<>();
	int answer = -1;
	String other = "";
	final QuestionnaireActivity activity;

	public Question(QuestionnaireActivity questionnaireActivity, String queryAll) {
		this.activity = questionnaireActivity;
		Log.i("QuestionnaireActivity",queryAll);
		// The format is qid;content;type[;notes[;term]], with the notes joined by underscores. For
		// example, "4;Pet?;select;Dog_Cat;2:1" gives qid 4, two notes and term "2:1". Fewer than
		// three parts, or a non-numeric qid, throws.
		String[] split = queryAll.split(";");
		qid = Integer.parseInt(split[0]);
		content = split[1];
		type = split[2];
		if (split.length == 5) {
			term = split[4];
		}
		if (split.length >= 4) {
			String[] noteTexts = split[3].split("_");
			for (int i = 0; i < noteTexts.length; i++) {
				notes.add(noteTexts[i]);
			}
		}
	}

	public int getQid() {
		return qid;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public String getTerm() {
		return term;
	}

	public ArrayList<String> getNotes() {
		return notes;
	}

	public int getAnswer() {
		return answer;
	}

	public String getOther() {
		return other;
	}

	@Override
	public String toString() {
		return "Questionnaire [qid=" + qid + ", content=" + content + ", type=" + type  + ", term=" + term + ", note=" + notes + ", answer=" + answer + ", other=" + other + "]";
	}

}
