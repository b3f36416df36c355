/*
 * Converts the verification reply into the callback's boolean: it is logged and parsed as JSON,
 * then true only when the status field is exactly 200, so 201 or 404 both report false.
 */
package com.solsavel.minegocio.util;

import android.util.Log;

import com.android.volley.Response;
import com.solsavel.minegocio.fragment.reportes.PurchaseRegisterListener;

import org.json.JSONObject;

//listener for purchase verification success
class VerifyPurchaseSuccessListener implements Response.Listener<String> {
    public final PurchaseRegisterListener callback;

    public VerifyPurchaseSuccessListener(PurchaseRegisterListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String response) {
        try {
            Log.d("traza", response);
            JSONObject json = new JSONObject(response);
            callback.result(json.getInt("status") == 200);
        } catch (Exception e) {
            Log.d("traza", "Error cath registro compra");
            e.printStackTrace();
            callback.result(false);
        }
    }
}
