/*
 * Turns the coupon server's reply into a yes or no: the reply is logged and parsed as JSON, and
 * the callback gets true only when its status field equals 200.
 */
package com.solsavel.minegocio.util;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

//listener for coupon redemption success
class RedeemCouponSuccessListener implements Response.Listener<String> {
    public final ManagerNetwork.ListenerResult callback;

    public RedeemCouponSuccessListener(ManagerNetwork.ListenerResult callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String response) {
        try {
            Log.d("traza", response);
            JSONObject json = new JSONObject(response);
            callback.result(json.getInt("status") == 200);
        } catch (Exception e) {
            Log.d("traza", "Error cath cupon");
            e.printStackTrace();
            callback.result(false);
        }
    }
}
