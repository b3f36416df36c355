package com.solsavel.minegocio.fragment.configuracion;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

/**
 * Handles the module availability check. If the module is installed, the user chooses a scanner
 * type through ScannerTypeListener. Otherwise the user is asked to download it, and
 * ModuleDownloadCallback performs the download on confirm.
 */
class ScannerModuleCheckListener implements OnSuccessListener<ModuleAvailabilityResponse> {
    public final GmsBarcodeScanner barcodeScanner;
    public final ModuleInstallClient moduleClient;
    public final Configuracion fragment;

    public ScannerModuleCheckListener(Configuracion fragment, GmsBarcodeScanner scanner, ModuleInstallClient installClient) {
        super();
        this.fragment = fragment;
        barcodeScanner = scanner;
        moduleClient = installClient;
    }

    @Override
    public void onSuccess(ModuleAvailabilityResponse response) {
        if (response.areModulesAvailable()) {
            AlertDialog.Builder dialogo = new AlertDialog.Builder(fragment.getActivity());
            dialogo.setTitle(R.string.tipo_escaner);
            // These labels match the text set by updateScannerLabel.
            String[] options = {"Scanner I (default)", "Scanner II"};
            dialogo.setItems(options, new ScannerTypeListener(this));
            dialogo.create().show();
        } else {
            Mensaje.showConfirmText(fragment.getActivity(), null, fragment.getString(R.string.descargar_modulo_escaner), new ModuleDownloadCallback(this));
        }
    }
}
