/*
 * Maps any Volley failure of a coupon redemption, such as a timeout after the retry or an error
 * response, to false on the caller's callback after logging it.
 */
package com.solsavel.minegocio.util;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

//listener for coupon redemption error
class RedeemCouponErrorListener implements Response.ErrorListener {
    public final ManagerNetwork.ListenerResult callback;

    public RedeemCouponErrorListener(ManagerNetwork.ListenerResult callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.d("traza", "Error cupon ");
        callback.result(false);
    }
}
