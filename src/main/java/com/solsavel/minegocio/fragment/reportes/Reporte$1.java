/*
 * Listens for the result of the Reporte fragment's billing connection. On success it checks
 * existing purchases and requests details for one in-app product. On failure or disconnect it
 * marks billing unavailable, so Reporte.startPurchase shows a message instead of launching a flow.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.util.Log;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;

class Reporte$1 implements BillingClientStateListener {

    public final Reporte reporte;

    public Reporte$1(Reporte reporte) {
        this.reporte = reporte;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d("traza", "onBillingSetupFinished:" + billingResult.getResponseCode());
        // Response code 0 is the billing library's OK code; any other code falls through to
        // setting the unavailable flag below.
        if (billingResult.getResponseCode() == 0) {
            this.reporte.queryPurchases();
            ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("unlimited_reports").setProductType("inapp").build());
            QueryProductDetailsParams queryProductDetailsParams =  QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            // Product details arrive later through ProductDetailsListener; until
            // Reporte.productDetails is set, startPurchase shows a message rather than building a
            // billing flow.
            this.reporte.billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsListener(this));
            return;
        }
        Log.d("traza", "No se realizo result conection");
        this.reporte.billingUnavailable = true;
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("traza", "onBillingServiceDisconnected");
        this.reporte.billingUnavailable = true;
    }
}
