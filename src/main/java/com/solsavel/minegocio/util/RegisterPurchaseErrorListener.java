/*
 * Logs a failed purchase registration and nothing else; the caller of registerPurchase is not
 * told.
 */
package com.solsavel.minegocio.util;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

// listener for purchase registration error
class RegisterPurchaseErrorListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.d("traza", "Error registro compra ");
    }
}
