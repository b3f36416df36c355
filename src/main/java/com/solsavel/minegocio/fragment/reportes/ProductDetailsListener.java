/*
 * Handles two kinds of callback for one shared owner object. A scanned barcode starts a product
 * lookup task on the owner, cast to ReporteDetalleProducto. A billing product-details reply
 * updates billing state on the Reporte reached through the owner, cast to Reporte$1. Each callback
 * casts the owner to a different type, so the owner must match the callback that fires or a
 * ClassCastException follows.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.solsavel.minegocio.util.BarcodeGoManager;

public final class ProductDetailsListener implements ProductDetailsResponseListener, BarcodeGoManager.BarcodeResult {

    /**
     * Kept as Object because each callback casts it to its own type.
     */
    public final Object owner;

    public ProductDetailsListener(Object owner){
        this.owner = owner;
    }

    @Override
    public void onBarcodeResult(String code) {
        ((ReporteDetalleProducto) this.owner).new RequestProductBD().execute(new String[]{code.toUpperCase().trim()});
    }

    @Override
    public void onProductDetailsResponse(final BillingResult billingResult, final QueryProductDetailsResult queryProductDetailsResult) {

        Reporte reporte = ((Reporte$1) this.owner).reporte;

        // The flag is cleared first, so it ends up true only when the response code is not 0, the
        // billing library's OK code.
        reporte.billingUnavailable = false;
        if (billingResult.getResponseCode() == 0) {
            Log.d("traza", "" + queryProductDetailsResult.getProductDetailsList().size());
            for (ProductDetails details : queryProductDetailsResult.getProductDetailsList()) {
                Log.d("traza", details.getProductId() + " : " +
                        details.getDescription() + " " +
                        (details.getOneTimePurchaseOfferDetails() == null ?
                                "null precio" : details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode()));
                // Only the "unlimited_reports" product is stored; if none matches, productDetails
                // keeps its earlier value.
                if(details.getProductId().equals("unlimited_reports")){
                    reporte.productDetails = details;
                }
            }
            return;
        }
        reporte.billingUnavailable = true;
        Log.d("traza", "No se realizo result items");
    }
}
