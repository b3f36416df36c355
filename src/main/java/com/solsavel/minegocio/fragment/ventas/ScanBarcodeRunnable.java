/*
 * Starts a barcode read for the sale form. It first scrolls the form, then focuses the product
 * search field. When the configured scanner type is 2000, it goes through BarcodeGoManager.
 * Otherwise usarPrecioVariable chooses between the ZXing capture activity and the form's
 * lectorModal, which also needs the camera permission.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.solsavel.minegocio.CapturarCodigoBarra;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.BarcodeGoManager;

import unnamed.SalesCallback;

class ScanBarcodeRunnable implements Runnable {
    public final AgregarVenta venta;

    public ScanBarcodeRunnable(AgregarVenta venta) {
        this.venta = venta;
    }

    @Override
    public final void run() {
        // The scroll and focus happen before any scanner starts, so a code that is read lands in
        // autoCompleteProducto.
        venta.scrollVenta.fullScroll(130);
        venta.autoCompleteProducto.requestFocus();
        // Scanner type 2000 uses BarcodeGoManager with a SalesCallback built with 1; the other
        // paths pass 0 when a callback is built.
        if (AppConfig.getTipoScanner(venta.getActivity()) == 2000) {
            BarcodeGoManager.startBarcodeScan(venta.getActivity(), new SalesCallback(venta, 1));
        } else {
            boolean permisoCamara = venta.usarPrecioVariable;
            if (!permisoCamara) {
                // With usarPrecioVariable false, scanning runs through IntentIntegrator bound to
                // the fragment, so the result comes back to the fragment's activity result, using
                // the camera id from AppConfig.
                IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(venta);
                intentIntegrator.setCaptureActivity(CapturarCodigoBarra.class);
                intentIntegrator.setOrientationLocked(false);
                int camaraTrasera = AppConfig.getCamaraScanner(venta.getActivity());
                intentIntegrator.setCameraId(camaraTrasera);
                intentIntegrator.initiateScan();
            } else {
                // Here the variable is reused and true means the camera permission is still
                // missing.
                permisoCamara = ContextCompat.checkSelfPermission(venta.getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED;
                // A missing permission only triggers a request with code 3235 and no scan is
                // started; when it is already granted, lectorModal starts scanning.
                if (permisoCamara)
                    venta.requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            3235);
                else
                    venta.lectorModal.startScanning(new SalesCallback(venta, 0));


            }
        }
    }
}
