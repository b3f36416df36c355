/*
 * Handles both buttons of the export result dialog. The storage button saves a copy of the zip
 * through SaveFileTask, and any other clicked view shares it through a chooser. Saving prefers a
 * new document in the folder tree stored in the app settings. It falls back to the app's external
 * files directory when no folder is stored or the document can't be opened for writing.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
import java.net.URLConnection;

class ShareOrOpenListener implements View.OnClickListener {

    public final VincularWeb fragment;
    public final Dialog dialog;
    public final File file;

    public ShareOrOpenListener(VincularWeb fragment, AlertDialog dialog, File file) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.file = file;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        VincularWeb fragment = this.fragment;
        File file = this.file;

        // Any view other than the storage button takes the share branch, so only these two buttons
        // should use this listener.
        if (view.getId() == R.id.medIbStorage) {

            String uriString = AppConfig.getUrlDescarga(fragment.getActivity());
            ParcelFileDescriptor fileDescriptor = null;

            File destination = null;
            // A null or blank stored location means no folder was chosen. The copy then goes to
            // the app's external files directory under the zip's own name.
            if (uriString == null || ValidarInput.isBlank(uriString)) {
                destination = new File(fragment.getActivity().getExternalFilesDir(null), file.getName());
                Log.d("traza", destination.getAbsolutePath());
            } else {
                // The document's MIME type is guessed from the file name before it is created in
                // the chosen tree.
                DocumentFile documentFile = DocumentFile.fromTreeUri(fragment.getActivity(), Uri.parse(uriString))
                        .createFile(
                                URLConnection.guessContentTypeFromName(file.getName()),
                                file.getName()
                        );

                try {
                    fileDescriptor = fragment.getActivity()
                            .getContentResolver()
                            .openFileDescriptor(documentFile.getUri(), "w");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A file destination is set only when no descriptor was obtained. As a result,
                // SaveFileTask always receives exactly one non-null target.
                if (fileDescriptor == null) {
                    destination = new File(fragment.getActivity().getExternalFilesDir(null), file.getName());
                }
            }

            new SaveFileTask(this, fileDescriptor, destination).execute();
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Shares a content URI from FileProvider under this authority instead of a raw file
            // path.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(fragment.getActivity(), "com.solsavel.fileprovider", file));
            intent.setType("text/plain");
            // A failure to start the chooser is only logged.
            try {
                fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.msj_share_file_using)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
