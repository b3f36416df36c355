/*
 * Stores a freshly loaded native ad in Details.nativeAd, or destroys it at once and clears the
 * field if the activity was already destroyed.
 */
package com.solsavel.minegocio;

import com.google.android.gms.ads.nativead.NativeAd;

class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
    public final Details details;

    public NativeAdLoadedListener(Details details) {
        this.details = details;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd ad) {
        if (details.isDestroyed()) {
            ad.destroy();
            details.nativeAd = null;
            return;
        }
        details.nativeAd = ad;
    }
}
