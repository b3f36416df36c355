/*
 * Handles clicks on the buttons of the backup-result dialog in Backup. ang_drive writes a copy of
 * finalFileBackup through BackupExportTask into the folder from AppConfig.getUrlDescarga, falling
 * back to the app's external files directory. Every other button sends the file through an
 * ACTION_SEND chooser, and ang_docs limits that chooser to one package.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.ValidarInput;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

class BackupShareListener implements View.OnClickListener {

    public final Backup backup;
    public final Dialog dialog;
    public final File finalFileBackup;

    public BackupShareListener(Backup backup, AlertDialog dialog, File finalFileBackup) {
        this.backup = backup;
        this.dialog = dialog;
        this.finalFileBackup = finalFileBackup;
    }

    @Override
    public void onClick(View view) {
        ParcelFileDescriptor descriptor = null;
        // The dialog closes first, whichever button was pressed.
        this.dialog.dismiss();
        if (view.getId() == R.id.ang_drive) {
            File file = null;
            String url = AppConfig.getUrlDescarga(this.backup.getActivity());
            if (url != null && !ValidarInput.isBlank(url)) {
                DocumentFile downloadFile = DocumentFile.fromTreeUri(this.backup.getActivity(), Uri.parse(url));
                String name = this.finalFileBackup.getName();
                // createFile returns null when the document cannot be created. The else branch
                // then falls back to a plain file in the app's external files directory.
                downloadFile = downloadFile.createFile(URLConnection.guessContentTypeFromName(name), name);
                if (downloadFile != null) {
                    try {
                        descriptor = this.backup.getActivity().getContentResolver().openFileDescriptor(downloadFile.getUri(), "w");
                    } catch (FileNotFoundException e) {
                        // If opening fails, descriptor and file both stay null, and
                        // BackupExportTask reports error_fichero_descarga.
                        e.printStackTrace();
                    }
                } else {
                    file = new File(this.backup.getActivity().getExternalFilesDir(null), this.finalFileBackup.getName());
                }
            } else {
                file = new File(this.backup.getActivity().getExternalFilesDir(null), this.finalFileBackup.getName());
                Log.d("traza", file.getAbsolutePath());
            }

            new BackupExportTask(this, descriptor, file).execute(new Void[0]);
        } else {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            Uri stream;
            if (Build.VERSION.SDK_INT >= 24) {
                stream = FileProvider.getUriForFile(this.backup.getActivity(), "com.solsavel.fileprovider", this.finalFileBackup);
            } else {
                stream = Uri.fromFile(this.finalFileBackup);
            }

            shareIntent.putExtra("android.intent.extra.STREAM", stream);
            shareIntent.setType("text/plain");
            if (view.getId() == R.id.ang_docs) {
                shareIntent.setPackage("com.google.android.apps.docs");
            }

            try {
                Intent chooser = Intent.createChooser(shareIntent, this.backup.getString(R.string.compartir_con));
                this.backup.startActivity(chooser);
            } catch (Exception e) {
                // If the chooser cannot be started, the failure is only logged.
                e.printStackTrace();
            }
        }

    }
}
