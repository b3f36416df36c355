/*
 * Builds the POST that registerPurchase queues, to the same endpoint as coupon redemption and
 * purchase verification; these requests differ in the value under f, here registroCompra, and in
 * their payload.
 */
package com.solsavel.minegocio.util;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//request for purchase registration
class RegisterPurchaseRequest extends StringRequest {
    public final JSONObject payload;

    public RegisterPurchaseRequest(
            Response.Listener<String> successListener,
            Response.ErrorListener errorListener,
            JSONObject payload) {
        super(
                Method.POST,
                "https://consola.vendor.example/controller.php",
                successListener,
                errorListener
        );
        this.payload = payload;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("f", "registroCompra");
        // Serialized when Volley asks for the body, so the payload's content at send time is what
        // goes out.
        params.put("q", payload.toString());
        return params;
    }
}
