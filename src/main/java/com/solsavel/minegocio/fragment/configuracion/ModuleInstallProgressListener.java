/*
 * Reports module install progress into the dialog from ModuleDownloadCallback. On a terminal state
 * (completed, failed or canceled) it unregisters itself from the ModuleInstallClient and dismisses
 * the dialog.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.app.ProgressDialog;
import android.util.Log;

import com.google.android.gms.common.moduleinstall.InstallStatusListener;
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;

class ModuleInstallProgressListener implements InstallStatusListener {
    public final ProgressDialog progressDialog;
    public final ModuleDownloadCallback owner;

    public ModuleInstallProgressListener(ModuleDownloadCallback owner, ProgressDialog ref) {
        super();
        this.owner = owner;
        progressDialog = ref;
    }

    @Override
    public void onInstallStatusUpdated(ModuleInstallStatusUpdate update) {
        ModuleInstallStatusUpdate.ProgressInfo progressInfo = update.getProgressInfo();

        if (progressInfo != null) {
            // Percent downloaded. Multiplying before dividing keeps integer precision: 3000 of
            // 12000 bytes gives 300000 / 12000 = 25.
            long progres = (progressInfo.getBytesDownloaded() * 100) / progressInfo.getTotalBytesToDownload();
            Log.d("traza", "pro: " + (int) progres);
            progressDialog.setProgress((int) progres);
        }

        if (update.getInstallState() == ModuleInstallStatusUpdate.InstallState.STATE_COMPLETED || update.getInstallState() == ModuleInstallStatusUpdate.InstallState.STATE_FAILED || update.getInstallState() == ModuleInstallStatusUpdate.InstallState.STATE_CANCELED) {
            // Unregistering stops further updates from reaching a dialog that is about to be
            // dismissed.
            owner.owner.moduleClient.unregisterListener(this);
            progressDialog.dismiss();
            Log.d("traza", update.getInstallState() == ModuleInstallStatusUpdate.InstallState.STATE_COMPLETED ? "Completado barcode" : "Fallido barcode");
        }
    }
}
