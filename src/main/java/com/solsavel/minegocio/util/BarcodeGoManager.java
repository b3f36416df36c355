/*
 * Launches the Google Play services code scanner and reports the outcome asynchronously. A
 * successful scan goes to a MultiCallback built with the caller's BarcodeResult. A failure goes to
 * an AdsDownloadListener built with the activity.
 */
package com.solsavel.minegocio.util;

import androidx.fragment.app.FragmentActivity;

import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

import unnamed.AdsDownloadListener;
import unnamed.MultiCallback;

public class BarcodeGoManager {

    public interface BarcodeResult{
        void onBarcodeResult(String rawValue);
    }

    public static void startBarcodeScan(FragmentActivity fragmentActivity, BarcodeResult barcodeResult) {
        GmsBarcodeScannerOptions.Builder gmsBarcodeScanner = new GmsBarcodeScannerOptions.Builder();
        // No options are set on the builder, so the scanner runs with the library's defaults.
        GmsBarcodeScannerOptions gmsBarcodeScannerOptions = gmsBarcodeScanner.build();
        GmsBarcodeScanner gmsBarcodeScanner1 = GmsBarcodeScanning.getClient(fragmentActivity, gmsBarcodeScannerOptions);
        // startScan returns a Task, so this method returns before the user finishes scanning.
        gmsBarcodeScanner1
                .startScan()
                .addOnSuccessListener(new MultiCallback(1, barcodeResult))
                .addOnFailureListener(new AdsDownloadListener(fragmentActivity));
    }


}
