/*
 * Receives native ad load failures from the loader built in Details.loadNativeAd and only logs
 * them, leaving Details.nativeAd unchanged.
 */
package com.solsavel.minegocio;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

class NativeAdErrorListener extends AdListener {
    public NativeAdErrorListener() {

    }
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.d("traza", "NativeAd : onAdFailedToLoad");
    }
}
