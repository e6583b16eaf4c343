/*
 * Robolectric tests of MainActivity, the screen that picks the lock window, gathers a password and
 * secret question, and starts or stops MainService. Helpers prepare state before the activity is
 * built. start can make the app's device admin active, and agreeAndSetTimes stores both policy
 * agreements and a time window. Each click idles the main looper and returns the newest dialog, so
 * a chain of dialogs is followed by clicking the result of a click. Assertions read the started
 * and stopped intents, the toasts and the default preferences that the activity leaves behind.
 */
package com.calbebex.childlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final DevicePolicyManager devicePolicyManager = app.getSystemService(DevicePolicyManager.class);
    private final ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);

    private MainActivity start(boolean adminActive) {
        if (adminActive) {
            // Without this the activity first asks for device admin, which
            // deviceAdminIsAskedForAndItsAnswerHandled relies on.
            shadowOf(devicePolicyManager).setActiveAdmin(admin);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void agreeAndSetTimes(int start, int stop) {
        // Stores both agreement flags along with the window, in the hour * 100 + minute form.
        prefs.edit().putBoolean("policyAgree", true).putBoolean("policyAgree2", true)
                .putInt("mStartTime", start).putInt("mStopTime", stop).commit();
    }

    private static AlertDialog click(View button) {
        button.performClick();
        // Idling runs posted work, so a dialog opened by the click is already the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog click(AlertDialog dialog, int which) {
        return click(dialog.getButton(which));
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String nextActivity(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An explicit intent gives its class name and an implicit one its action; the result is
        // null when nothing was started.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void pickedTimesShowAsHourMinute() {
        MainActivity main = start(true);
        main.findViewById(R.id.mainChangeStartButton).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 21:30 is saved as 2130 and shown padded, while the stop time, not yet picked, shows
        // --:--.
        picker.updateTime(21, 30);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("21:30", main.startTimeText.getText().toString());
        assertEquals("--:--", main.stopTimeText.getText().toString());
        main.findViewById(R.id.mainChangeStopButton).performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 0);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("07:00", main.stopTimeText.getText().toString());
        assertEquals(2130, main.startTime);
    }

    @Test
    public void agreeingToThePolicyLetsSetGoOn() {
        MainActivity main = start(true);
        // Without the agreement, Set only shows a toast and opens PolicyActivity.
        click(main.findViewById(R.id.mainSetButton));
        assertEquals(main.getString(R.string.mainDisagreedPolicy), toast());
        Intent policy = shadowOf(main).getNextStartedActivity();
        PolicyActivity policyActivity = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get();
        click(policyActivity.findViewById(R.id.policyAgreeButton));
        assertTrue(prefs.getBoolean("policyAgree", false));
        assertTrue(policyActivity.isFinishing());
        click(main.findViewById(R.id.mainSetButton));
        // Once agreed but with no times set, Set stops at the next check instead.
        assertEquals(main.getString(R.string.mainNeedToTimeSet), toast());
    }

    @Test
    public void deviceAdminIsAskedForAndItsAnswerHandled() {
        // With no active admin, the activity requests it at once.
        Activity refused = start(false);
        Intent ask = shadowOf(refused).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Declining makes the activity give up with a toast, while granting moves on to
        // PolicyActivity.
        shadowOf(refused).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(refused.getString(R.string.mainDeviceAdminIsNotAvailable), toast());
        assertTrue(refused.isFinishing());

        Activity granted = start(false);
        ask = shadowOf(granted).getNextStartedActivity();
        shadowOf(granted).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(PolicyActivity.class.getName(), nextActivity(granted));
    }

    @Test
    public void setRefusesEqualTimes() {
        // Equal start and stop times are refused with mainTimeIsSame, and no service is started.
        agreeAndSetTimes(800, 800);
        MainActivity main = start(true);
        click(main.findViewById(R.id.mainSetButton));
        assertEquals(main.getString(R.string.mainTimeIsSame), toast());
        assertNull(shadowOf(main).getNextStartedService());
    }

    @Test
    public void usageAccessDialogOpensSettingsOrCloses() {
        // Setting the usage-stats op to ignored makes the activity ask for usage access on start.
        app.getSystemService(AppOpsManager.class).setMode("android:get_usage_stats", Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity main = start(true);
        AlertDialog usage = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button opens the usage access settings and dismisses the dialog; the
        // negative one finishes the activity with a toast.
        click(usage, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextActivity(main));
        assertFalse(usage.isShowing());

        main = start(true);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.mainUsageCancel), toast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstSetSavesPasswordStartsLockAndQuestionnaire() {
        // 21:30 to 07:00, a window that crosses midnight.
        agreeAndSetTimes(2130, 700);
        MainActivity main = start(true);
        AlertDialog dialog = click(main.findViewById(R.id.mainSetButton));
        type(dialog, R.id.dialogPassword, "pw");
        type(dialog, R.id.dialogQuestion, "Pet?");
        // With the answer left empty the entry is refused with mainBanSpace, and no password is
        // saved.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.mainBanSpace), toast());
        assertNull(prefs.getString("Password", null));

        dialog = click(main.findViewById(R.id.mainSetButton));
        type(dialog, R.id.dialogPassword, "pw");
        type(dialog, R.id.dialogQuestion, "Pet?");
        type(dialog, R.id.dialogAnswer, "Rex");
        ((CheckBox) dialog.findViewById(R.id.dialogPhoneCall)).setChecked(true);
        // The first positive press submits the entries and opens another dialog, whose positive
        // press completes the set.
        click(click(dialog, DialogInterface.BUTTON_POSITIVE), DialogInterface.BUTTON_POSITIVE);
        assertEquals("pw", prefs.getString("Password", null));
        assertEquals("Rex", prefs.getString("SecretAnswer", null));
        assertEquals(700, prefs.getInt("mStopTime", -1));
        // A full set saves the entries and turns on mServiceWorking, the phone-call option and the
        // notification icon. It then starts MainService and, because questionnaire0 is not yet
        // marked, QuestionnaireActivity.
        assertTrue(prefs.getBoolean("mServiceWorking", false));
        assertTrue(prefs.getBoolean("permissionPhoneCall", false));
        assertTrue(prefs.getBoolean("displayIcon", false));
        assertEquals(MainService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(QuestionnaireActivity.class.getName(), nextActivity(main));
    }

    @Test
    public void keptPasswordStartsLockAndChangeAsksAgain() {
        agreeAndSetTimes(2200, 600);
        // A saved password and a questionnaire0 marked done skip both the entry dialog and the
        // questionnaire.
        prefs.edit().putString("Password", "pw").putBoolean("questionnaire0", true).commit();
        MainActivity main = start(true);
        click(click(main.findViewById(R.id.mainSetButton)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertNull(nextActivity(main));

        // The negative button of the same dialog goes back to the password entry instead.
        AlertDialog change = click(click(main.findViewById(R.id.mainSetButton)), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(change.findViewById(R.id.dialogPassword).isShown());
    }

    @Test
    public void runningLockShowsCancelAndRefusesUninstall() {
        // Listing MainService among the running services makes Util.isServiceRunning true, so the
        // screen shows its running state.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MainService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        MainActivity main = start(true);
        assertEquals(View.GONE, main.findViewById(R.id.mainSetButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mainBanaImage).getVisibility());
        assertFalse(main.findViewById(R.id.mainChangeStartButton).isEnabled());
        // Uninstall is refused while the lock runs, and device admin stays active.
        shadowOf(main).clickMenuItem(R.id.menu_uninstall);
        assertEquals(main.getString(R.string.mainCouldnotUninstall),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(devicePolicyManager.isAdminActive(admin));
        click(main.findViewById(R.id.mainCancelButton));
        assertEquals(CancelActivity.class.getName(), nextActivity(main));
    }

    @Test
    public void uninstallRemovesAdminAndBannerOpensMarket() {
        MainActivity main = start(true);
        // Uninstalling drops device admin first, then asks the system to delete this package.
        click(main.findViewById(R.id.mainUninstallButton));
        assertFalse(devicePolicyManager.isAdminActive(admin));
        Intent delete = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.calbebex.childlock", delete.getDataString());
        // The banner image opens a market details link for another package.
        click(main.findViewById(R.id.mainBanaImage));
        assertEquals("market://details?id=com.calbebex.childlockadv", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void tenLogoTapsStopLockAndUninstall() throws Exception {
        prefs.edit().putBoolean("mServiceWorking", true).commit();
        MainActivity main = start(true);
        View logo = main.findViewById(R.id.mainTimerLogo);
        // Ten quick taps stop the lock, clear mServiceWorking and start uninstalling.
        for (int i = 0; i < 10; i++) {
            logo.performClick();
        }
        assertEquals(main.getString(R.string.mainForceUninstall), toast());
        assertEquals(MainService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean("mServiceWorking", true));
        assertEquals(Intent.ACTION_DELETE, nextActivity(main));
        // The count starts again two seconds after the first tap
        Thread.sleep(2500);
        assertEquals(0, main.logoTapCount);
    }

    @Test
    public void protectedAppsPromptOnlyWhereItsActivityIsAndUntilSkipped() {
        start(true);
        // With no matching activity installed, no protected-apps prompt appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ComponentName huawei = new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity");
        // Registers the activity that the prompt looks for.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(huawei);
        // the first screen found no such activity and stopped asking
        app.getSharedPreferences("ProtectedApps", 0).edit().clear().commit();
        MainActivity main = start(true);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.mainHuaweiTitle), shadowOf(prompt).getTitle().toString());
        ((CheckBox) shadowOf(prompt).getView()).setChecked(true);
        ShadowAlertDialog.reset();
        start(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
