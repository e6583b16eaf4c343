/*
 * Drives QuestionnaireActivity through its views: the Yes or No button of the opening dialog,
 * question items picked by child index in QuestionView, and the back key. shownQid maps the text
 * in QuestionText back to a question id through the activity's questions list. For the whole class
 * a separate JVM runs stubs/AnswerServer.java on a free port, and the URL it prints becomes the
 * answerUrl preference. Tests that post wait on the progress dialog, then read the server's
 * answers file to check each stored line.
 */
package com.calbebex.childlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbebex.childlock.b.Util;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Runs the questionnaire against the stand-in server of stubs/, started as the README starts it
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {
    /**
     * Deleted before the server starts, because the server appends and the checks expect only this
     * run's lines.
     */
    private static final File ANSWERS = new File("target/test-answers.tsv");
    private static Process server;
    private static String serverUrl;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        ANSWERS.delete();
        // Port "0" lets the server pick any free port, so the URL has to be read from its output.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AnswerServer.java", "0",
                ANSWERS.getPath()).redirectErrorStream(true).start();
        // The first line reads "listening on <url>", so the third space-separated word is the URL.
        serverUrl = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().split(" ")[2];
    }

    @AfterClass
    public static void stopServer() {
        // Ends the server process once all tests in the class have run.
        server.destroy();
    }

    private QuestionnaireActivity openAndSayYes(String answerUrl) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("answerUrl", answerUrl).commit();
        // A fixed ANDROID_ID makes the USER field predictable: answersReachTheServerAndAreKept
        // expects its MD5 through Util.md5.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12ab34cd");
        Intent intent = new Intent(app, QuestionnaireActivity.class).putExtra("pattern", 0).putExtra("neutral", false);
        QuestionnaireActivity questionnaire = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
        // Yes on the opening dialog starts the questions. noClosesTheQuestionnaire shows that No
        // finishes the activity instead.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        return questionnaire;
    }

    private static void click(View view) {
        view.performClick();
        // Clicks post their UI work to the main looper, so it is drained before the caller looks
        // at the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View item(QuestionnaireActivity questionnaire, int index) {
        // The meaning of a child depends on the question shown. On question 2, child 1 records
        // answer 1 and skips to question 4, while child 0 leads to question 3.
        return ((ViewGroup) questionnaire.findViewById(R.id.QuestionView)).getChildAt(index);
    }

    private static int shownQid(QuestionnaireActivity questionnaire) {
        String text = ((TextView) questionnaire.findViewById(R.id.QuestionText)).getText().toString();
        for (Question question : questionnaire.questions) {
            if (question.getContent().equals(text)) {
                return question.getQid();
            }
        }
        // -1 when the shown text matches no question's content.
        return -1;
    }

    private static void back(QuestionnaireActivity questionnaire) {
        // onKeyDown is called directly with a back key-down event, bypassing view dispatch.
        questionnaire.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void waitForPost(QuestionnaireActivity questionnaire) throws InterruptedException {
        // The post ends outside the main looper, so real sleeps alternate with drains until the
        // dialog closes. After 200 × 50 ms, about 10 s, the loop gives up and leaves the failure
        // to the assertions.
        for (int i = 0; i < 200 && questionnaire.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void answersReachTheServerAndAreKept() throws Exception {
        QuestionnaireActivity questionnaire = openAndSayYes(serverUrl);
        assertEquals(1, shownQid(questionnaire));
        ((SeekBar) item(questionnaire, 2)).setProgress(8);
        // The TextView at child 1 follows the SeekBar, showing 8 once the progress is set.
        assertEquals("8", ((TextView) item(questionnaire, 1)).getText().toString());
        click(item(questionnaire, 3));
        click(item(questionnaire, 1));
        assertEquals(4, shownQid(questionnaire));
        ((EditText) item(questionnaire, 0)).setText("From a friend");
        click(item(questionnaire, 1));
        // Clicking child 1 on question 4 submits the form, so the test waits for the reply before
        // checking the toast.
        waitForPost(questionnaire);
        assertEquals(app.getString(R.string.questionnaireThanks), ShadowToast.getTextOfLatestToast());
        assertTrue(questionnaire.isFinishing());
        String kept = new String(Files.readAllBytes(ANSWERS.toPath()), "UTF-8");
        // The kept line starts with PKEY "ChildLock", then USER as the MD5 of the ANDROID_ID set
        // above.
        assertTrue(kept, kept.startsWith("ChildLock\t" + Util.md5("5f3a9c0e12ab34cd") + "\t"));
        // Each line ends in QID, ANSWER and FREE. Question 3 was skipped and is kept with answer
        // -1, and question 4's free text comes last.
        assertTrue(kept, kept.contains("\t1\t8\t\n") && kept.contains("\t2\t1\t\n") && kept.contains("\t3\t-1\t\n")
                && kept.endsWith("\t4\t-1\tFrom a friend\n"));
    }

    @Test
    public void noClosesTheQuestionnaire() {
        // Here the intent carries no "neutral" extra.
        Intent intent = new Intent(app, QuestionnaireActivity.class).putExtra("pattern", 0);
        QuestionnaireActivity questionnaire = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(questionnaire.isFinishing());
    }

    @Test
    public void termShowsQuestionOnlyAfterItsAnswerAndBackGoesBack() {
        QuestionnaireActivity questionnaire = openAndSayYes(serverUrl);
        click(item(questionnaire, 4));
        click(item(questionnaire, 1));
        assertEquals(4, shownQid(questionnaire));
        back(questionnaire);
        // Back from question 4 returns to question 2, not to the skipped question 3.
        assertEquals(2, shownQid(questionnaire));
        click(item(questionnaire, 0));
        // Child 0 on question 2 leads to question 3, so question 3 appears only after that answer.
        assertEquals(3, shownQid(questionnaire));
        back(questionnaire);
        back(questionnaire);
        // Two backs from question 3 pass question 2 and reach question 1. One more back leaves the
        // first question and finishes the activity.
        assertEquals(1, shownQid(questionnaire));
        back(questionnaire);
        assertTrue(questionnaire.isFinishing());
    }

    @Test
    public void connectionErrorOffersRetry() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket is bound only to learn a free port and is closed at once, so nothing
            // listens there when the activity posts.
            closedPort = socket.getLocalPort();
        }
        QuestionnaireActivity questionnaire = openAndSayYes("http://127.0.0.1:" + closedPort + "/answer.php");
        click(item(questionnaire, 4));
        click(item(questionnaire, 1));
        // On question 4 this click submits with empty free text, starting the failing post.
        click(item(questionnaire, 1));
        waitForPost(questionnaire);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection error", shadowOf(error).getTitle().toString());
        // The URL is switched to the live server before Retry, and the thanks toast shows that the
        // retry posts again, now to the new answerUrl.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("answerUrl", serverUrl).commit();
        click(error.getButton(DialogInterface.BUTTON_POSITIVE));
        waitForPost(questionnaire);
        assertEquals(app.getString(R.string.questionnaireThanks), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyReplyIsNoReply() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            // postForm gives null when the reply body is empty, even with status 200. An empty
            // answer list is enough to reach that case.
            assertNull(QuestionnaireActivity.postForm(new ArrayList(), "http://127.0.0.1:" + empty.getAddress().getPort() + "/"));
        } finally {
            empty.stop(0);
        }
    }
}
