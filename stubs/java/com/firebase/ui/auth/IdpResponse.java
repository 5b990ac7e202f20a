// Stand-in for FirebaseUI Auth's IdpResponse (firebase-ui-auth is not usable here): what
// SignInActivity answers, carried in its result intent's extras.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.auth.AuthCredential;

public class IdpResponse {

    // The error code callers check for an anonymous upgrade whose email belongs to another user.
    static final int ANONYMOUS_UPGRADE_MERGE_CONFLICT = 5;

    private static final String EXTRA_EMAIL = "com.firebase.ui.auth.extra.EMAIL";
    private static final String EXTRA_NAME = "com.firebase.ui.auth.extra.NAME";
    private static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.extra.ERROR_CODE";
    private static final String EXTRA_ERROR_MESSAGE = "com.firebase.ui.auth.extra.ERROR_MESSAGE";

    private final String email;
    private final String name;
    private final FirebaseUiException error;

    IdpResponse(String email, String name, FirebaseUiException error) {
        this.email = email;
        this.name = name;
        this.error = error;
    }

    /**
     * Null when the screen was left without signing in (no result intent).
     */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra(EXTRA_EMAIL)) {
            return null;
        }
        FirebaseUiException error = null;
        if (resultIntent.hasExtra(EXTRA_ERROR_CODE)) {
            error = new FirebaseUiException(resultIntent.getIntExtra(EXTRA_ERROR_CODE, 0),
                    resultIntent.getStringExtra(EXTRA_ERROR_MESSAGE));
        }
        return new IdpResponse(resultIntent.getStringExtra(EXTRA_EMAIL),
                resultIntent.getStringExtra(EXTRA_NAME), error);
    }

    public FirebaseUiException getError() {
        return error;
    }

    /**
     * On a merge conflict, the credential of the account that owns the email; signing in with it
     * makes that account current.
     */
    public AuthCredential getCredentialForLinking() {
        if (error == null || error.getErrorCode() != ANONYMOUS_UPGRADE_MERGE_CONFLICT) {
            return null;
        }
        return new AuthCredential(email, name);
    }

    Intent toIntent() {
        Intent intent = new Intent()
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_NAME, name);
        if (error != null) {
            intent.putExtra(EXTRA_ERROR_CODE, error.getErrorCode())
                    .putExtra(EXTRA_ERROR_MESSAGE, error.getMessage());
        }
        return intent;
    }
}
