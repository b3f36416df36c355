/*
 * Logs the registration reply and parses it only to check that it is JSON; the parsed object is
 * discarded and no caller is notified.
 */
package com.solsavel.minegocio.util;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

// listener for successful purchase registration
class RegisterPurchaseSuccessListener implements Response.Listener<String> {
    @Override
    public final void onResponse(String response) {
        try {
            Log.d("traza", response);
            new JSONObject(response);
        } catch (Exception e) {
            Log.d("traza", "Error cath registro compra");
            e.printStackTrace();
        }
    }
}
