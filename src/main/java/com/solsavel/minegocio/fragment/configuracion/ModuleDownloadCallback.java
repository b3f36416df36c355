/*
 * Runs after the user agrees to download the barcode scanner module. It shows a non-cancelable
 * horizontal progress dialog, then asks the ModuleInstallClient from ScannerModuleCheckListener to
 * install the scanner's API, with ModuleInstallProgressListener reporting progress. The same
 * dialog is shared by that listener, which updates and dismisses it, and by ModuleInstallCallback,
 * which is registered for both the success and the failure of the request.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.app.ProgressDialog;

import com.google.android.gms.common.moduleinstall.InstallStatusListener;
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

class ModuleDownloadCallback implements Mensaje.TaskPostMsj {
    public final ScannerModuleCheckListener owner;

    public ModuleDownloadCallback(ScannerModuleCheckListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void postMsj() {
        ProgressDialog progressDialog = new ProgressDialog(owner.fragment.getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(owner.fragment.getString(R.string.espere));
        progressDialog.show();
        // Progress starts at 0 of the default maximum of 100, the same percentage scale the
        // progress listener computes.
        progressDialog.setProgress(0);

        InstallStatusListener listener = new ModuleInstallProgressListener(this, progressDialog);
        // Request installation
        ModuleInstallRequest request = ModuleInstallRequest.newBuilder()
                .addApi(owner.barcodeScanner)
                .setListener(listener)
                .build();

        owner.moduleClient.installModules(request)
                .addOnSuccessListener(new ModuleInstallCallback(this, progressDialog))
                .addOnFailureListener(new ModuleInstallCallback(this, progressDialog));
    }
}
