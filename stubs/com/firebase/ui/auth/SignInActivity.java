/*
 * Stand-in for a sign-in service (not served): SignInActivity signs in one local user of this
 * device. See README, "Stand-ins".
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

import java.util.UUID;

/** Signs this device's local user in (its id is made once and kept) and returns RESULT_OK. */
public class SignInActivity extends Activity {
    static final String EXTRA_UID = "uid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("local_sign_in", MODE_PRIVATE);
        String uid = preferences.getString(EXTRA_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString(EXTRA_UID, uid).apply();
        }
        FirebaseAuth.getInstance().setUid(uid);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_UID, uid));
        finish();
    }
}
