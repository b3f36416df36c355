/*
 * Reports any Volley failure of purchase verification, after the one retry set by verifyPurchase,
 * as false to the caller's callback, logging it with the same text as registration errors.
 */
package com.solsavel.minegocio.util;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solsavel.minegocio.fragment.reportes.PurchaseRegisterListener;

//listener for purchase verification error
class VerifyPurchaseErrorListener implements Response.ErrorListener {
    public final PurchaseRegisterListener callback;

    public VerifyPurchaseErrorListener(PurchaseRegisterListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.d("traza", "Error registro compra ");
        callback.result(false);
    }
}
