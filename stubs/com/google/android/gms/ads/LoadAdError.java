// Stand-in for the Mobile Ads API (play-services-ads, not served by any registry), written from the
// project's callers: only the members the app calls. It loads no ad: every load ends in a "no fill" error.
package com.google.android.gms.ads;

public final class LoadAdError {
    private final int code;
    private final String message;

    private LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error every load of this stand-in ends with (3 is the API's "no fill" code). */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.");
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
