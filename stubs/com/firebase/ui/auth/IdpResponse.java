// Stand-in for FirebaseUI's IdpResponse (the real sign-in UI is not available here): the sign-in
// result read back from a result Intent's extras; tests build a failed one with errorIntent.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    public static final String EXTRA_RESPONSE = "com.firebase.ui.auth.RESPONSE";
    public static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.ERROR_CODE";
    public static final String EXTRA_ERROR_MESSAGE = "com.firebase.ui.auth.ERROR_MESSAGE";

    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    // The response carried by a sign-in result intent, or null if there is none.
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !data.getBooleanExtra(EXTRA_RESPONSE, false)) return null;
        FirebaseUiException error = null;
        if (data.hasExtra(EXTRA_ERROR_CODE)) {
            error = new FirebaseUiException(data.getIntExtra(EXTRA_ERROR_CODE, 0),
                    data.getStringExtra(EXTRA_ERROR_MESSAGE));
        }
        return new IdpResponse(error);
    }

    // The sign-in error, or null if the response has none.
    public FirebaseUiException getError() {
        return error;
    }

    // Test hook: a result intent carrying a failed sign-in response with this code and message.
    public static Intent errorIntent(int code, String message) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESPONSE, true);
        intent.putExtra(EXTRA_ERROR_CODE, code);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        return intent;
    }
}
