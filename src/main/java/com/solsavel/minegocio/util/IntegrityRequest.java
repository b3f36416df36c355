/*
 * Builds the POST request that checkIntegrity queues; Volley form-encodes the getParams map as the
 * body, with a fixed value under f and the payload's JSON text under q.
 */
package com.solsavel.minegocio.util;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CompositeCallback;
import unnamed.MultiCallback;

// request for the integrity check
class IntegrityRequest extends StringRequest {
    public final JSONObject payload;

    public IntegrityRequest(
            CompositeCallback successListener,
            MultiCallback errorListener,
            JSONObject payload) {
        super(
                Method.POST,
                "https://consola.vendor.example/controller_integrity.php",
                successListener,
                errorListener
        );
        this.payload = payload;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("f", "wxsys32");
        // Serialized on each call, so the body shows the payload as it stands when sent.
        params.put("q", payload.toString());
        return params;
    }
}
