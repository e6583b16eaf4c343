/*
 * Shows the policy layout and records the user's answer in the default preferences before closing.
 */
package com.calbebex.childlock;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

public class PolicyActivity extends Activity {

    public void onClickPolicy(View view) {
        // Only the agree button stores true; any other view wired to this handler stores false, so
        // declining clears an earlier agreement.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("policyAgree", view.getId() == R.id.policyAgreeButton).commit();
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.policy);
    }
}
