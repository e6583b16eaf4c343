/*
 * Robolectric tests of CancelActivity, the screen that ends a running lock. setUp stores a
 * password, a secret question and its answer, and marks the service as working. Each test then
 * opens the activity and drives its dialogs. It checks whether MainService was stopped, which
 * toast appeared, the mServiceWorking flag and the log file. Three ways to unlock are covered: the
 * password, the secret question and the monthly token from Util.
 */
package com.calbebex.childlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calbebex.childlock.a.LogStore;
import com.calbebex.childlock.b.Util;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CancelActivityTest {
    /**
     * One day in milliseconds, used to backdate when the month token was first used.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Each test starts from these values, including mServiceWorking set to true, so a
        // successful unlock shows up as that flag turning false.
        prefs.edit().putString("Password", "pw").putString("SecretQuestion", "Pet?").putString("SecretAnswer", "Rex")
                .putBoolean("mServiceWorking", true).commit();
    }

    // Types into the cancel dialog and taps its Unlock button; true when the lock was stopped
    private boolean unlockWith(String password) {
        CancelActivity cancel = Robolectric.buildActivity(CancelActivity.class).setup().get();
        EditText field = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.passwordDialogPassword);
        field.setText(password);
        ((ViewGroup) field.getParent()).getChildAt(1).performClick();
        // Every attempt, right or wrong, finishes the activity.
        assertTrue(cancel.isFinishing());
        return stopped(cancel);
    }

    private static boolean stopped(CancelActivity cancel) {
        // Takes the next stopped-service intent, so each call consumes one; the result is true
        // only when that intent targets MainService.
        Intent stopped = shadowOf(cancel).getNextStoppedService();
        return stopped != null && stopped.getComponent().getClassName().equals(MainService.class.getName());
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs what the click posted, such as a follow-up dialog or toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rightPasswordUnlocksAndIsLogged() throws Exception {
        assertTrue(unlockWith("pw"));
        assertEquals(app.getString(R.string.cancelUnlocked), ShadowToast.getTextOfLatestToast());
        // Unlocking clears the mServiceWorking flag that setUp stored.
        assertFalse(prefs.getBoolean("mServiceWorking", true));
        // The log file in the app's files directory must show both the activity opening and the
        // accepted password, one line each.
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), LogStore.FILE_NAME).toPath()), "UTF-8");
        assertTrue(log, log.contains("CancelActivity: onResume\n") && log.contains("CancelActivity: password is correct\n"));
    }

    @Test
    public void wrongPasswordKeepsTheLock() {
        assertFalse(unlockWith("nope"));
        assertEquals(app.getString(R.string.cancelAnswerIsNotCorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("mServiceWorking", false));
    }

    @Test
    public void secretQuestionUnlocksOnlyWithItsAnswer() {
        // The wrong answer comes first, and the lock must still be working after it, so the right
        // answer is then checked from the same state.
        for (String answer : new String[] {"Tom", "Rex"}) {
            CancelActivity cancel = Robolectric.buildActivity(CancelActivity.class).setup().get();
            // The neutral button switches from the password dialog to the secret-question dialog.
            click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Pet?", ((TextView) question.findViewById(R.id.questionDialogQuestionText)).getText().toString());
            ((EditText) question.findViewById(R.id.questionDialogAnswer)).setText(answer);
            click(question, DialogInterface.BUTTON_POSITIVE);
            // Only Rex, the stored answer, stops the service and clears the flag.
            assertEquals(answer.equals("Rex"), stopped(cancel));
            assertEquals(answer.equals("Rex"), !prefs.getBoolean("mServiceWorking", true));
        }
    }

    @Test
    public void monthKeyUnlocksForThreeDaysAfterItsFirstUse() {
        // The token for the current month, computed by the same helper the app uses.
        String key = Util.getMonthToken();
        assertTrue(unlockWith(key));
        assertEquals(app.getString(R.string.cancelAlkeyWill), ShadowToast.getTextOfLatestToast());
        // With the first use backdated by two days the token still unlocks, and this later use
        // leaves the stored day unchanged.
        long firstUse = System.currentTimeMillis() - 2 * DAY;
        prefs.edit().putLong("mAlkeyUsedDay", firstUse).commit();
        assertTrue(unlockWith(key));
        assertEquals(firstUse, prefs.getLong("mAlkeyUsedDay", 0));
        // Backdated by four days, the token is refused with cancelAlkeyBan, so the allowed span
        // after first use ends somewhere between two and four days.
        prefs.edit().putLong("mAlkeyUsedDay", System.currentTimeMillis() - 4 * DAY).commit();
        assertFalse(unlockWith(key));
        assertEquals(app.getString(R.string.cancelAlkeyBan), ShadowToast.getTextOfLatestToast());
    }
}
