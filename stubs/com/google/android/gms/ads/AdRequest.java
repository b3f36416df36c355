// Stand-in for the Mobile Ads API (play-services-ads, not served by any registry), written from the
// project's callers: only the members the app calls. It loads no ad: every load ends in a "no fill" error.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
