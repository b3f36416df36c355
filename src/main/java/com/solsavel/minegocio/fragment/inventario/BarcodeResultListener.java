package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.util.BarcodeGoManager;

/**
 * Result of the BarcodeGoManager scanner: kind 0 searches the product in Compras, kind 1 offers the
 * code in DetalleProducto's key dialog, kind 2 looks the product up in MermaAdd.
 */
final class BarcodeResultListener implements BarcodeGoManager.BarcodeResult {
    public final int kind;
    public final Object owner;

    public BarcodeResultListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onBarcodeResult(String rawValue) {
        switch (kind) {
            case 0:
                ((Compras) owner).new RequestProductBD(rawValue.toUpperCase().trim()).execute();
                break;
            case 1:
                ((BarcodeDialogClickListener) owner).fragment.showBarcodeInputDialog(rawValue.toUpperCase());
                break;
            default:
                ((MermaAdd) owner).new DataBaseBackground(rawValue.toUpperCase().trim()).execute();
        }
    }
}
