// Stand-in for the User Messaging Platform consent SDK (not served by any registry), written from the
// project's callers: only the members the app calls. It has no consent server and no forms: consent is
// never required, so ads may be requested and no privacy options form exists.
package com.google.android.ump;

public final class FormError {
    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
