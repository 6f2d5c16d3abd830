// Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served): the sign-in
// service of this build, with nobody signed in. Only the members the app calls.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null: no sign-in provider is reachable here, so nobody signs in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
