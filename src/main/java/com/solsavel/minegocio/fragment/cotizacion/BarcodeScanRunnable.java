/*
 * Starts a barcode scan for the quotation screen of owner, after scrolling its form to the bottom
 * and focusing the product search field. One of three scanners is chosen from settings and owner
 * state. The first two report back through a CotizacionScanListener wrapping owner, and the
 * intent-based scan returns its result to the owner fragment.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.Manifest;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.solsavel.minegocio.CapturarCodigoBarra;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.BarcodeGoManager;

import unnamed.CotizacionScanListener;

class BarcodeScanRunnable implements Runnable {
    public final AddCotizacion owner;

    public BarcodeScanRunnable(AddCotizacion owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.scrollView.fullScroll(View.FOCUS_DOWN);
        owner.productoSearch.requestFocus();
        // A scanner type of 2000 takes precedence over every other setting and returns at once, so
        // the preciosConIva check below is reached only for other types.
        if(AppConfig.getTipoScanner(owner.getActivity()) == 2000) {
            BarcodeGoManager.startBarcodeScan(owner.getActivity(), new CotizacionScanListener(owner));
            return;
        }

        if (owner.preciosConIva) {
            // The value 0 is PackageManager.PERMISSION_GRANTED; without camera permission a
            // request is made with code 3235 and this call starts no scan.
            if (ContextCompat.checkSelfPermission(owner.getActivity(), Manifest.permission.CAMERA) != 0) {
                owner.requestPermissions(new String[]{Manifest.permission.CAMERA}, 3235);
            } else {
                owner.lectorModal.startScanning(new CotizacionScanListener(owner));
            }
        } else {
            // The integrator is bound to the fragment so the result comes back to owner; the
            // camera id comes from settings and orientation is left free.
            IntentIntegrator scanIntegrator = IntentIntegrator.forSupportFragment(owner);
            scanIntegrator.setCaptureActivity(CapturarCodigoBarra.class);
            scanIntegrator.setOrientationLocked(false);
            scanIntegrator.setCameraId(AppConfig.getCamaraScanner(owner.getActivity()));
            scanIntegrator.initiateScan();
        }

    }
}
