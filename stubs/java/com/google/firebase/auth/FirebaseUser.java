// Stand-in for Firebase Auth's user (com.google.firebase:firebase-auth is not served).
package com.google.firebase.auth;

public class FirebaseUser {

    private final String displayName;

    public FirebaseUser(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
