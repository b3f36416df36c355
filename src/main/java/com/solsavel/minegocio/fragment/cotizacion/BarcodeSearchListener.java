/*
 * Turns a scanned barcode into a product lookup by starting the owning OrdenCompraAdd's RequestBD
 * task with the normalized code.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.util.BarcodeGoManager;

/**
 * Busca el producto del código de barras leído.
 */
public final class BarcodeSearchListener implements  BarcodeGoManager.BarcodeResult {

    public final OrdenCompraAdd owner;

    public BarcodeSearchListener(OrdenCompraAdd owner) {
        this.owner = owner;
    }

    @Override
    public void onBarcodeResult(String barcode) {
        // Upper-casing then trimming turns " abc12 " into "ABC12"; barcode must not be null.
        owner.new RequestBD(barcode.toUpperCase().trim()).execute(new Void[0]);
    }
}
