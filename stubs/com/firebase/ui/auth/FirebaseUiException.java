// Stand-in for FirebaseUI's FirebaseUiException (the real sign-in UI is not available here):
// a sign-in failure with an error code.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    public FirebaseUiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    // The sign-in error code.
    public int getErrorCode() {
        return errorCode;
    }
}
