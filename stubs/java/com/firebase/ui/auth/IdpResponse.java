// Stand-in for FirebaseUI Auth's sign-in result (FirebaseUI is not served): read from the result
// intent of a sign-in screen; null when the intent carries none (cancelled or no sign-in screen).
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    public static final String EXTRA_PROVIDER = "extra_idp_provider";
    public static final String EXTRA_EMAIL = "extra_idp_email";

    private final String providerType;
    private final String email;

    private IdpResponse(String providerType, String email) {
        this.providerType = providerType;
        this.email = email;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra(EXTRA_PROVIDER)) {
            return null;
        }
        return new IdpResponse(resultIntent.getStringExtra(EXTRA_PROVIDER), resultIntent.getStringExtra(EXTRA_EMAIL));
    }

    public String getProviderType() {
        return providerType;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "IdpResponse{providerType=" + providerType + ", email=" + email + "}";
    }
}
