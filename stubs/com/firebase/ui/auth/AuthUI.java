/*
 * Stand-in for a sign-in service (not served): SignInActivity signs in one local user of this
 * device. See README, "Stand-ins".
 */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUI {
    /** The action SignInActivity answers in the manifest. */
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().setUid(null);
        // Returned already complete after clearing only the local user, while FirebaseUI also
        // signs out of the identity providers before its task completes.
        return Tasks.forResult(null);
    }

    public static class IdpConfig {
        public static class EmailBuilder {
            public IdpConfig build() { return new IdpConfig(); }
        }

        public static class GoogleBuilder {
            public IdpConfig build() { return new IdpConfig(); }
        }
    }

    public class SignInIntentBuilder {
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) { return this; }
        public SignInIntentBuilder setLogo(int logo) { return this; }
        public Intent build() { return new Intent(ACTION_SIGN_IN); }
    }
}
