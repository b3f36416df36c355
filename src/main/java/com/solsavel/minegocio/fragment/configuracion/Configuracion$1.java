package com.solsavel.minegocio.fragment.configuracion;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.codescanner.internal.zze;
import com.solsavel.minegocio.util.Mensaje;

/**
 * Handles the module availability check. If the module is installed, the user chooses a scanner
 * type through ScannerTypeListener. Otherwise the user is asked to download it, and
 * Configuracion$1$1 performs the download on confirm.
 */
class Configuracion$1 implements OnSuccessListener<ModuleAvailabilityResponse> {
    public final zze barcodeScanner;
    public final ModuleInstallClient moduleClient;
    public final Configuracion fragment;

    public Configuracion$1(Configuracion fragment, zze ref1, ModuleInstallClient ref2) {
        super();
        this.fragment = fragment;
        barcodeScanner = ref1;
        moduleClient = ref2;
    }

    @Override
    public void onSuccess(ModuleAvailabilityResponse response) {
        if (response.areModulesAvailable()) {
            AlertDialog.Builder dialogo = new AlertDialog.Builder(fragment.getActivity());
            dialogo.f(2131887204);
            // These labels match the text set by updateScannerLabel.
            String[] options = {"Scanner I (default)", "Scanner II"};
            dialogo.b(options, new ScannerTypeListener(this));
            dialogo.a().show();
        } else {
            Mensaje.showConfirmText(fragment.getActivity(), null, fragment.getString(2131886394), new Configuracion$1$1(this));
        }
    }
}
