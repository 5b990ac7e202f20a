// Stand-in for FirebaseUI Auth's FirebaseUiException (firebase-ui-auth is not usable here): the
// error of a sign-in, with its error code.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {

    private final int errorCode;

    FirebaseUiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
