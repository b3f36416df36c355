package com.solsavel.minegocio.fragment.configuracion;

import android.app.ProgressDialog;
import android.net.Uri;

import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

import java.io.File;

/**
 * One class serves two unrelated roles. As an install listener, holder is a ModuleDownloadCallback and
 * extra is a ProgressDialog. As a TaskPostMsj, holder is a Backup and extra is a File. Mixing them
 * throws ClassCastException.
 */
public final class ModuleInstallCallback implements OnSuccessListener, OnFailureListener, Mensaje.TaskPostMsj {

    public final Object holder;
    public final Object extra;

    public ModuleInstallCallback(Object holder, Object extra) {
        this.holder = holder;
        this.extra  = extra;
    }

    /**
     * Method invoked on unsuccessful task completion.
     *
     * @param e The exception that occurred.
     */
    @Override
    public void onFailure(Exception e) {
        // The progress dialog is dismissed before the error is shown. A failed task and modules
        // that are not installed produce the same message.
        ModuleDownloadCallback owner = ((ModuleDownloadCallback) holder);

        ((ProgressDialog) extra).dismiss();

        Mensaje.showTextMessage(
                owner.owner.fragment.getActivity(),
                        owner.owner.fragment.getString(R.string.error) + ": " +
                        owner.owner.fragment.getString(R.string.no_disponible_scanner),
                null
        );
    }

    /**
     * Offers the scanner choice again when the modules are already installed, otherwise shows an
     * error.
     */
    @Override
    public void onSuccess(Object objResponse) {
        ModuleDownloadCallback owner = ((ModuleDownloadCallback) holder);
        ProgressDialog progressDialog = (ProgressDialog) extra;
        ModuleInstallResponse response = (ModuleInstallResponse) objResponse;

        progressDialog.dismiss();

        if(response.areModulesAlreadyInstalled()) {
            owner.owner.fragment.checkScannerModule();
        }
        else {
            Mensaje.showTextMessage(
                    owner.owner.fragment.getActivity(),
                            owner.owner.fragment.getString(R.string.error) + ": " +
                            owner.owner.fragment.getString(R.string.no_disponible_scanner),
                    null
            );
        }
    }

    @Override
    public void postMsj() {
        // Wraps the backup file as a file URI for the backup task.
        final Backup backup = (Backup) holder;

        backup.new AsyncThread(41, Uri.fromFile((File) extra)).execute();
    }
}
