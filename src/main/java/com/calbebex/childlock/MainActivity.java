/*
 * Main screen of the timer lock. It shows the start and stop times, lets the user pick them, and
 * starts MainService once policy agreement, both times, differing start and stop, usage-access
 * permission and a password are all in place. Button visibility follows whether Util reports the
 * service as running, and bindViews looks up the views again and redraws on create and resume. On
 * resume it also requests device admin rights, which uninstall removes before opening the package
 * delete screen. The preferences "policyAgree" and "policyAgree2" together track acceptance of the
 * current policy, and several paths send the user to PolicyActivity to accept it again.
 */
package com.calbebex.childlock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.TimePickerDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbebex.childlock.b.Util;

import java.io.IOException;

public class MainActivity extends Activity {
    private Button cancelButton;
    private Button changeStartButton;
    private Button changeStopButton;
    private Button policyButton;
    SharedPreferences preferences;
    private Button setButton;
    private DevicePolicyManager devicePolicyManager;
    /**
     * -1 means not set; otherwise the value is hour * 100 + minute, loaded from "mStartTime" in
     * onCreate.
     */
    int startTime = -1;
    /**
     * Same encoding as startTime, loaded from "mStopTime".
     */
    int stopTime = -1;
    TextView startTimeText;
    TextView stopTimeText;
    private Handler handler;
    private ImageView banaImage;
    private Button uninstallButton;
    /**
     * Kept so hasUsageStatsPermission shows at most one usage dialog at a time and can dismiss it
     * once access is granted.
     */
    AlertDialog usageDialog = null;
    /**
     * Counts taps on the timer logo; the first tap also starts a DelayRunnable thread.
     */
    int logoTapCount = 0;

    private boolean isActivityAvailable(Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category, so
        // true means startActivity with this intent can resolve.
        return getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Called from onCreate, onResume and startAndOnboard. Because refresh posts to handler,
     * handler must exist before the first call, as onCreate arranges.
     */
    private void bindViews() {
        this.startTimeText = (TextView) findViewById(R.id.mainStartText);
        this.stopTimeText = (TextView) findViewById(R.id.mainStopText);
        this.setButton = (Button) findViewById(R.id.mainSetButton);
        this.cancelButton = (Button) findViewById(R.id.mainCancelButton);
        this.changeStartButton = (Button) findViewById(R.id.mainChangeStartButton);
        this.changeStopButton = (Button) findViewById(R.id.mainChangeStopButton);
        this.uninstallButton = (Button) findViewById(R.id.mainUninstallButton);
        this.policyButton = (Button) findViewById(R.id.mainPolicyButton);
        this.banaImage = (ImageView) findViewById(R.id.mainBanaImage);
        refresh();
        updateButtons();
    }

    private void updateButtons() {
        // While the service runs, only the cancel button is offered and both time pickers are
        // disabled, so the times cannot change under a running lock.
        if (Util.isServiceRunning(this)) {
            this.setButton.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.VISIBLE);
            this.uninstallButton.setVisibility(View.GONE);
            this.policyButton.setVisibility(View.GONE);
            this.banaImage.setVisibility(View.GONE);
            this.changeStartButton.setEnabled(false);
            this.changeStopButton.setEnabled(false);
            return;
        }
        this.setButton.setVisibility(View.VISIBLE);
        this.cancelButton.setVisibility(View.GONE);
        this.uninstallButton.setVisibility(View.VISIBLE);
        this.policyButton.setVisibility(View.VISIBLE);
        this.banaImage.setVisibility(View.VISIBLE);
        this.changeStartButton.setEnabled(true);
        this.changeStopButton.setEnabled(true);
    }

    final void startAndOnboard() {
        Intent intent = new Intent(this, MainService.class);
        // startService is skipped when Util already reports the service as running.
        if (!Util.isServiceRunning(this)) {
            startService(intent);
        }
        bindViews();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written before the questionnaire opens, so only the first call records the
        // lock start time and launches questionnaire pattern 0.
        if (!defaultSharedPreferences.getBoolean("questionnaire0", false)) {
            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            edit.putBoolean("questionnaire0", true);
            edit.putLong("startOfTimerLock", System.currentTimeMillis());
            edit.putLong("lastQuestionnaire", System.currentTimeMillis());
            edit.commit();
            Intent questionnaireIntent = new Intent(this, QuestionnaireActivity.class);
            questionnaireIntent.putExtra("pattern", 0);
            questionnaireIntent.putExtra("neutral", false);
            startActivity(questionnaireIntent);
        }
    }

    final void showPasswordDialog() {
        View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.password_dialog, null);
        CheckBox phoneCallBox = (CheckBox) dialogView.findViewById(R.id.dialogPhoneCall);
        CheckBox displayIconBox = (CheckBox) dialogView.findViewById(R.id.dialogDisplayIcon);
        if (this.preferences == null) {
            this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // The checkboxes show the saved "permissionPhoneCall" (default off) and "displayIcon"
        // (default on).
        phoneCallBox.setChecked(this.preferences.getBoolean("permissionPhoneCall", false));
        displayIconBox.setChecked(this.preferences.getBoolean("displayIcon", true));
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.mainUnlockPassword)).setView(dialogView)
                .setPositiveButton(R.string.mainUnlockSetting, new PasswordDialogListener(this, dialogView, phoneCallBox, displayIconBox))
                .setNegativeButton(getString(R.string.mainCancel), new CloseListener(this)).show();
    }

    private void uninstall() {
        // Refuses while the service runs, so the lock cannot be removed mid-session through this
        // path.
        if (Util.isServiceRunning(this)) {
            new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher)
                    .setTitle(getString(R.string.mainUninstall))
                    .setMessage(getString(R.string.mainCouldnotUninstall))
                    .setPositiveButton("OK", new CancelCloseListener(this)).show();
            return;
        }
        if (this.devicePolicyManager == null) {
            this.devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        }
        ComponentName componentName = new ComponentName(this, MyDeviceAdminReceiver.class);
        // An app with an active device admin cannot be uninstalled, so admin is removed first and
        // the short pause comes before the delete screen opens.
        this.devicePolicyManager.removeActiveAdmin(componentName);
        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }
        // The package to delete is taken from this class's package.
        startActivity(new Intent("android.intent.action.DELETE", Uri.fromParts("package", getClass().getPackage().getName(), null)));
    }

    @TargetApi(21)
    private boolean hasUsageStatsPermission() {
        boolean allowed = true;
        // Below API 21 the check is skipped and access counts as granted.
        if (Build.VERSION.SDK_INT >= 21) {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int uid = Process.myUid();
            String packageName = getPackageName();
            // checkOpNoThrow returns the mode instead of throwing; any mode other than
            // MODE_ALLOWED, including the default, counts as denied.
            allowed = appOpsManager.checkOpNoThrow("android:get_usage_stats", uid, packageName) == AppOpsManager.MODE_ALLOWED;
            if (!allowed) {
                // A new dialog is built only when none is showing, so calls from onStart and from
                // the set button don't stack dialogs.
                if (this.usageDialog == null || !this.usageDialog.isShowing()) {
                    this.usageDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.mainUsageTitle))
                            .setMessage(getString(R.string.mainUsageContent))
                            .setPositiveButton("OK", new UsageAccessListener(this))
                            .setCancelable(false)
                            .setNegativeButton("Cancel", new UsageCancelListener(this))
                            .create();
                    this.usageDialog.show();
                }
                // Returning false stops the set-button flow until access is granted.
                return false;
            } else if (this.usageDialog != null && this.usageDialog.isShowing()) {
                this.usageDialog.dismiss();
                return allowed;
            }
        }
        return allowed;
    }

    private void checkProtectedApps() {
        if (!Util.isServiceRunning(this)) {
            // Uses a separate "ProtectedApps" preference file rather than the default preferences.
            SharedPreferences sharedPreferences = getSharedPreferences("ProtectedApps", MODE_PRIVATE);
            if (!sharedPreferences.getBoolean("skipProtectedAppsMessage", false)) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                Intent intent = new Intent();
                intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
                // When the vendor protect screen exists, a dialog offers to open it, and the
                // checkbox listener gets the editor so it can store a skip choice. When the screen
                // does not exist, the skip flag is stored at once, so the lookup is not repeated
                // on later launches.
                if (isActivityAvailable(intent)) {
                    CheckBox skipBox = new CheckBox(this);
                    skipBox.setText(getString(R.string.mainHuaweiNextSkip));
                    skipBox.setOnCheckedChangeListener(new SkipMessageListener(this, edit));
                    skipBox.setTextColor(Color.RED);
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.mainHuaweiTitle))
                            .setMessage(getString(R.string.mainHuaweiContent))
                            .setView(skipBox)
                            .setPositiveButton(getString(R.string.mainHuaweiYes), new ProtectedAppsListener(this))
                            .setNegativeButton(getString(R.string.mainHuaweiNo), null).show();
                    return;
                }
                edit.putBoolean("skipProtectedAppsMessage", true);
                edit.commit();
            }
        }
    }

    final void openHuaweiProtectSettings() {
        try {
            String command = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            if (Build.VERSION.SDK_INT >= 17) {
                // From API 17 the command names the current user by serial number; if the lookup
                // fails, the command ends with an empty user value. Any IOException from exec is
                // ignored.
                command = command + " --user " + getUserSerialNumber();
            }
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
        }
    }

    // Looks up the serial number of the current user through reflection
    private String getUserSerialNumber() {
        Object userManager = getSystemService(Context.USER_SERVICE);
        if (userManager == null) {
            return "";
        }
        try {
            Object userHandle = Process.class.getMethod("myUserHandle").invoke(null);
            // Both methods are found by name at runtime; any failure, such as a missing method or
            // a bad cast, yields an empty string.
            Long serialNumber = (Long) userManager.getClass().getMethod("getSerialNumberForUser", userHandle.getClass()).invoke(userManager, userHandle);
            return serialNumber != null ? String.valueOf(serialNumber) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public void refresh() {
        // Posts to the Handler created on the main thread in onCreate, so the clock update runs
        // after the current callback returns.
        this.handler.post(new ClockUpdateRunnable(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // The request code passed with the device admin request in onResume.
            case 10294:
                if (resultCode == RESULT_OK) {
                    Log.i("MainActivity", "Administration enabled!");
                    if (this.preferences == null) {
                        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    }
                    // On a grant without agreement, policyAgree2 is set and PolicyActivity opens.
                    // With policyAgree true but policyAgree2 false, policyAgree is reset to false
                    // and policyAgree2 set to true, so the policy must be accepted again. With
                    // both set, nothing more happens.
                    if (!this.preferences.getBoolean("policyAgree", false)) {
                        SharedPreferences.Editor edit = this.preferences.edit();
                        edit.putBoolean("policyAgree2", true);
                        edit.commit();
                        startActivity(new Intent(this, PolicyActivity.class));
                        return;
                    } else if (!this.preferences.getBoolean("policyAgree2", false)) {
                        SharedPreferences.Editor edit2 = this.preferences.edit();
                        edit2.putBoolean("policyAgree", false);
                        edit2.putBoolean("policyAgree2", true);
                        edit2.commit();
                        Toast.makeText(this, getString(R.string.mainPolicyChanged), Toast.LENGTH_LONG).show();
                        startActivity(new Intent(this, PolicyActivity.class));
                        return;
                    } else {
                        return;
                    }
                }

                // Refusing admin rights closes the main screen.
                Log.i("MainActivity", "Administration enable FAILED!");
                Toast.makeText(this, getString(R.string.mainDeviceAdminIsNotAvailable), Toast.LENGTH_LONG).show();
                finish();
                return;
            // Any other request code gets default handling and then a clock redraw.
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                refresh();
                return;
        }
    }

    public void onClickImage(View view) {
        switch (view.getId()) {
            case R.id.imageView1:
                // Logs the month token that CancelActivity also accepts for unlocking.
                Log.i("MainActivity", Util.getMonthToken());
                return;
            default:
        }
    }

    @SuppressLint({"NewApi"})
    public void onClickMain(View view) {
        // Times are stored as hour * 100 + minute
        int startHour = this.startTime / 100;
        // For example, 2130 gives hour 21 and minute 30. An unset -1 would give hour 0 and minute
        // -1, so unset times are replaced below with 12:00 for the picker.
        int startMinute = this.startTime - (startHour * 100);
        int stopHour = this.stopTime / 100;
        int stopMinute = this.stopTime - (stopHour * 100);
        if (this.startTime == -1) {
            startHour = 12;
            startMinute = 0;
        }
        if (this.stopTime == -1) {
            stopHour = 12;
            stopMinute = 0;
        }
        switch (view.getId()) {
            case R.id.mainChangeStartButton:
                new TimePickerDialog(this, new StartTimeSetListener(this), startHour, startMinute, true).show();
                return;
            case R.id.mainChangeStopButton:
                new TimePickerDialog(this, new StopTimeSetListener(this), stopHour, stopMinute, true).show();
                return;
            case R.id.mainSetButton:
                if (this.preferences == null) {
                    this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
                }
                // The checks run in order: policy agreement, both times set, times differ, usage
                // access, then password. The first failure shows its message and returns.
                if (!this.preferences.getBoolean("policyAgree", false)) {
                    Toast.makeText(this, getString(R.string.mainDisagreedPolicy), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, PolicyActivity.class));
                    return;
                } else if (this.startTime == -1 || this.stopTime == -1) {
                    Toast.makeText(this, getString(R.string.mainNeedToTimeSet), Toast.LENGTH_SHORT).show();
                    return;
                } else if (this.startTime == this.stopTime) {
                    Toast.makeText(this, getString(R.string.mainTimeIsSame), Toast.LENGTH_SHORT).show();
                    return;
                } else if (hasUsageStatsPermission()) {
                    // "-1" is the default when no password is stored yet, so this opens the
                    // password dialog. If the service already runs, the screen just redraws;
                    // otherwise the user chooses to keep or change the password.
                    if (PreferenceManager.getDefaultSharedPreferences(this).getString("Password", "-1").equals("-1")) {
                        showPasswordDialog();
                        return;
                    } else if (Util.isServiceRunning(this)) {
                        bindViews();
                        return;
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.mainPasswordChange));
                        builder.setMessage(getString(R.string.mainDoYouChange));
                        builder.setPositiveButton(getString(R.string.mainRemainPassword), new SaveSettingsListener(this));
                        builder.setNegativeButton(getString(R.string.mainChangePassword), new ReloadListener(this));
                        builder.setCancelable(true);
                        builder.create().show();
                        return;
                    }
                } else {
                    return;
                }
            case R.id.mainCancelButton:
                startActivity(new Intent(this, CancelActivity.class));
                return;
            case R.id.mainBanaImage:
                Intent intent = new Intent("android.intent.action.VIEW");
                // Opens a store listing for another app.
                intent.setData(Uri.parse("market://details?id=com.calbebex.childlockadv"));
                startActivity(intent);
                return;
            default:
        }
    }

    public void onClickMainImage(View view) {
        // Logs brand and device on every tap, whatever view was tapped.
        Log.i("MainActivity", Build.BRAND + "_" + Build.DEVICE);
        if (view.getId() == R.id.mainTimerLogo) {
            if (this.logoTapCount == 0) {
                new Thread(new DelayRunnable(this)).start();
            }
            this.logoTapCount++;
            // The tenth tap stops the service and starts the uninstall
            if (this.logoTapCount == 10) {
                Toast.makeText(this, getString(R.string.mainForceUninstall), Toast.LENGTH_LONG).show();
                stopService(new Intent(this, MainService.class));
                Log.i("MainActivity", "Service stopped");
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
                edit.putBoolean("mServiceWorking", false);
                edit.putBoolean("mAlreadyToastBefore10", false);
                edit.commit();
                uninstall();
            }
        }
    }

    public void onClickMainMenu(View view) {
        switch (view.getId()) {
            case R.id.mainUninstallButton:
                uninstall();
                return;
            case R.id.mainPolicyButton:
                startActivity(new Intent(this, PolicyActivity.class));
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        Log.i("MainActivity", "TIMER LOCK START");
        // Created before bindViews because bindViews calls refresh, which posts to this handler.
        this.handler = new Handler();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.startTime = this.preferences.getInt("mStartTime", -1);
        this.stopTime = this.preferences.getInt("mStopTime", -1);
        bindViews();
        // Runs once per creation, after the views reflect the service state.
        checkProtectedApps();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_policy:
                startActivity(new Intent(this, PolicyActivity.class));
                break;
            case R.id.menu_uninstall:
                uninstall();
                break;
        }
        // Returns true for every item, so unmatched items are also reported as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        bindViews();
        if (this.devicePolicyManager == null) {
            this.devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        }
        ComponentName componentName = new ComponentName(this, MyDeviceAdminReceiver.class);
        // Asks for admin rights on every resume while they are not active; the answer arrives in
        // onActivityResult under 10294.
        if (!this.devicePolicyManager.isAdminActive(componentName)) {
            Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
            intent.putExtra("android.app.extra.DEVICE_ADMIN", new ComponentName(this, MyDeviceAdminReceiver.class));
            intent.putExtra("android.app.extra.ADD_EXPLANATION", getString(R.string.app_name) + getString(R.string.mainNeedDeviceAdmin));
            startActivityForResult(intent, 10294);
        }
        // Same reset as in onActivityResult: an earlier acceptance without "policyAgree2" is
        // cleared, and the user is sent to accept the policy again.
        if (!this.preferences.getBoolean("policyAgree2", false) && this.preferences.getBoolean("policyAgree", false)) {
            SharedPreferences.Editor edit = this.preferences.edit();
            edit.putBoolean("policyAgree", false);
            edit.putBoolean("policyAgree2", true);
            edit.commit();
            Toast.makeText(this, getString(R.string.mainPolicyChanged), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, PolicyActivity.class));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called for its side effect of showing the usage dialog; the result is ignored.
        hasUsageStatsPermission();
    }
}
