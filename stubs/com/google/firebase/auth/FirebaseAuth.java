// Stand-in for Firebase Auth's FirebaseAuth (the real service is not available here):
// holds the signed-in user in memory; tests and runs sign a user in or out through hooks.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {}

    // The one shared instance.
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    // The signed-in user, or null when nobody is signed in.
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // Test/run hook: signs in the user with this id (call before delivering RESULT_OK from the sign-in screen).
    public void signInAs(String uid) {
        currentUser = new FirebaseUser(uid);
    }

    // Test/run hook: signs the current user out.
    public void signOut() {
        currentUser = null;
    }
}
