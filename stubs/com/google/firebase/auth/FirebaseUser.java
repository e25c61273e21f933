// Stand-in for Firebase Auth's FirebaseUser (the real service is not available here): just a user id.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    // The user's id.
    public String getUid() {
        return uid;
    }
}
