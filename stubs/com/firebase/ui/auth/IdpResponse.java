/*
 * Stand-in for a sign-in service (not served): SignInActivity signs in one local user of this
 * device. See README, "Stand-ins".
 */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final String uid;

    private IdpResponse(String uid) {
        this.uid = uid;
    }

    /** The response a sign-in returned, or null when the user backed out. */
    public static IdpResponse fromResultIntent(Intent data) {
        String uid = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_UID);
        return uid == null ? null : new IdpResponse(uid);
    }
}
