/*
 * Stand-in for a sign-in service (not served): SignInActivity signs in one local user of this
 * device. See README, "Stand-ins".
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private String uid;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user's id, or null when nobody is signed in. */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
