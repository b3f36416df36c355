/*
 * Handles a failed ads download by logging it and, only when the failed attempt used HTTPS,
 * starting one more download over plain HTTP; that retry carries useSsl false, so a second failure
 * only logs.
 */
package com.solsavel.minegocio.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

// on a failed download with SSL, retries the ads download without SSL
class AdsDownloadErrorListener implements Response.ErrorListener {
    public final boolean useSsl;
    public final Context context;

    public AdsDownloadErrorListener(Context context, boolean useSsl) {
        this.useSsl = useSsl;
        this.context = context;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.d("traza", "Error descargarAds:");
        if (useSsl) {
            ManagerNetwork.downloadLocalAds(context, false);
        }
    }
}
