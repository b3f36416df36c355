/*
 * Sends the app's server calls through Volley: an integrity check, an ads download, purchase
 * registration, purchase verification and coupon redemption. Each public method builds its
 * payload, wraps it in a request paired with a success and an error listener, sets a retry policy
 * and adds it to the queue held by VolleySingleton, creating that queue on first use. Results come
 * back asynchronously through the listeners; verifyPurchase and redeemCoupon hand them to a caller
 * callback, while registerPurchase only logs. downloadLocalAds feeds back into itself through
 * AdsDownloadErrorListener to retry over plain HTTP.
 */
package com.solsavel.minegocio.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solsavel.minegocio.fragment.reportes.PurchaseRegisterListener;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdsDownloadListener;
import unnamed.CompositeCallback;
import unnamed.MultiCallback;

// manages network operations
public class ManagerNetwork {

    // callback interface to return a boolean result asynchronously
    public interface ListenerResult {
        /**
         * redeemCoupon reports through this once per call: false when the payload cannot be built,
         * the request fails or the reply has no status of 200, otherwise true.
         */
        void result(boolean result);
    }

    // asks the server for an integrity check unless a buffer is already stored
    public static void checkIntegrity(Context context, AdsDownloadListener listener) {
        // if the buffer is already stored, skip the check
        if (SystemConfig.getBufferChecksum(context) != null) {
            // Answers synchronously, before any network work, whenever a checksum is already
            // stored.
            listener.result(true);
            return;
        }
        // otherwise, send an integrity check request to the server
        Log.d("traza", "checkBuffer");
        JSONObject obj = new JSONObject();
        try {
            obj.put("p", context.getPackageName());
            obj.put("v", "6.30.1");
            obj.put("a", 100);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        CompositeCallback successListener = new CompositeCallback(4, context, listener);
        MultiCallback errorListener = new MultiCallback(9, listener);
        IntegrityRequest request = new IntegrityRequest(successListener, errorListener, obj);
        // Volley policy of a 60000 ms timeout, one retry and a backoff multiplier of 1.0, so the
        // retry also waits up to 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        VolleySingleton singleton = VolleySingleton.getInstance(context.getApplicationContext());
        // The shared queue is created on first use and reused afterward, so every request from
        // this class goes through the same queue.
        if (singleton.requestQueue == null) {
            singleton.requestQueue = Volley.newRequestQueue(VolleySingleton.context.getApplicationContext());
        }
        singleton.requestQueue.add(request);
    }

    // downloads the ads JSON file; a failed download with SSL is retried without SSL
    public static void downloadLocalAds(Context context, boolean useSsl) {
        String url;
        if (useSsl) {
            Log.d("traza", "DescargaAdLocal con ssl");
            url = "https://ads.vendor.example/json/ads_plus.json";
        } else {
            Log.d("traza", "DescargaAdLocal sin ssl");
            url = "http://ads.vendor.example/json/ads_plus.json";
        }
        // stores a time three days from now
        long expirationTime = System.currentTimeMillis() + 259200000L; // [3 days in ms]
        // Saved before the request is sent, so the three-day mark is stored even when the download
        // fails, and the HTTP retry overwrites it with a fresh value; mode 0 is MODE_PRIVATE.
        context.getSharedPreferences("ads_local", 0)
                .edit()
                .putLong("ads_time", expirationTime)
                .apply();
        AdsDownloadListener insideListener = new AdsDownloadListener(context);
        // Method 0 is GET. The error listener keeps useSsl, so an HTTPS failure calls back into
        // this method once with useSsl false; if that attempt also fails, it only logs.
        StringRequest request = new StringRequest(0, url, insideListener, new AdsDownloadErrorListener(context, useSsl));
        // Shorter than the other requests: a 30000 ms timeout with one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        VolleySingleton singleton = VolleySingleton.getInstance(context.getApplicationContext());
        if (singleton.requestQueue == null) {
            singleton.requestQueue = Volley.newRequestQueue(VolleySingleton.context.getApplicationContext());
        }
        singleton.requestQueue.add(request);
    }

    // registers a purchase on the server
    public static void registerPurchase(ContextWrapper context, String orderId, String appId, String productId, String message) {
        // Fields come from the arguments: appId under negocio, orderId under orden, productId
        // under token and message under tokenMsg, plus a fixed msg tag.
        JSONObject payload = new JSONObject();
        try {
            payload.put("negocio", appId);
            payload.put("orden", orderId);
            payload.put("token", productId);
            payload.put("tokenMsg", message);
            payload.put("msg", "ok1-checkApp-6.30.1 -> V1");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Neither listener reports to the caller, so the outcome shows only in the log.
        RegisterPurchaseSuccessListener successListener = new RegisterPurchaseSuccessListener();
        RegisterPurchaseErrorListener errorListener = new RegisterPurchaseErrorListener();
        RegisterPurchaseRequest request = new RegisterPurchaseRequest(successListener, errorListener, payload);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        VolleySingleton singleton = VolleySingleton.getInstance(context.getApplicationContext());
        if (singleton.requestQueue == null) {
            singleton.requestQueue = Volley.newRequestQueue(VolleySingleton.context.getApplicationContext());
        }
        singleton.requestQueue.add(request);
    }

    // verifies a purchase on the server
    public static void verifyPurchase(FragmentActivity activity, String orderId, String appId, String productId, PurchaseRegisterListener callback) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("negocio", appId);
            payload.put("orden", orderId);
            payload.put("token", productId);
            payload.put("tokenMsg", productId);
            payload.put("msg", "ok-Verificar Compra Server-6.19 -> V1");
        } catch (JSONException e) {
            e.printStackTrace();
            // A payload that cannot be built is reported as a failed verification, so the callback
            // hears back on this path too.
            callback.result(false);
            return;
        }
        // Both listeners hold the caller's callback: the success one reports whether status is
        // 200, the error one reports false.
        VerifyPurchaseSuccessListener successListener = new VerifyPurchaseSuccessListener(callback);
        VerifyPurchaseErrorListener errorListener = new VerifyPurchaseErrorListener(callback);
        VerifyPurchaseRequest request = new VerifyPurchaseRequest(successListener, errorListener, payload);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        VolleySingleton singleton = VolleySingleton.getInstance(activity.getApplicationContext());
        if (singleton.requestQueue == null) {
            singleton.requestQueue = Volley.newRequestQueue(VolleySingleton.context.getApplicationContext());
        }
        singleton.requestQueue.add(request);
    }
    // redeems a coupon code on the server
    public static void redeemCoupon(FragmentActivity activity, String code, String email, ListenerResult callback) {
        JSONObject payload = new JSONObject();
        try {
            // The email argument goes under token, beside the coupon code under cupon.
            payload.put("cupon", code);
            payload.put("token", email);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.result(false);
            return;
        }
        RedeemCouponSuccessListener successListener = new RedeemCouponSuccessListener(callback);
        RedeemCouponErrorListener errorListener = new RedeemCouponErrorListener(callback);
        RedeemCouponRequest request = new RedeemCouponRequest(successListener, errorListener, payload);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        VolleySingleton singleton = VolleySingleton.getInstance(activity.getApplicationContext());
        if (singleton.requestQueue == null) {
            singleton.requestQueue = Volley.newRequestQueue(VolleySingleton.context.getApplicationContext());
        }
        singleton.requestQueue.add(request);
    }
}
