/*
 * Handles the save and share buttons of the dialog that Configuracion.showFileDialog builds for
 * one exported file. Either button first dismisses that dialog. Save picks a destination: a new
 * document in the folder tree whose Uri AppConfig stores, or otherwise a file of the same name in
 * the app's external files directory. FileCopyTask then does the copy. Any other button shares the
 * file through a FileProvider Uri and a chooser.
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
import java.io.FileNotFoundException;
import java.net.URLConnection;

class FileSaveShareListener implements View.OnClickListener {
    public final Dialog dialog;
    public final File file;
    public final Configuracion fragment;

    public FileSaveShareListener(Configuracion fragment, AlertDialog alertDialog, File data) {
        super();
        this.fragment = fragment;
        dialog = alertDialog;
        file = data;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent;
        if (v.getId() == R.id.cashboxdetailexport_storetodirid) {
            String uriStorage = AppConfig.getUrlDescarga(fragment.getActivity());

            File d = null;
            ParcelFileDescriptor pfd = null;
            // With a stored tree, pfd is opened for writing and d stays null. Without one, d is
            // set and pfd stays null. If createFile returns null or opening fails, both are null
            // when FileCopyTask runs.
            if (uriStorage != null && !ValidarInput.isBlank(uriStorage)) {
                DocumentFile pickedDir = DocumentFile.fromTreeUri(fragment.getActivity(), Uri.parse(uriStorage));
                // The MIME type is guessed from the file's extension, and guessContentTypeFromName
                // returns null for names it does not know.
                DocumentFile copia = pickedDir.createFile(URLConnection.guessContentTypeFromName(file.getName()), file.getName());

                try {
                    if (copia != null) {
                        pfd = fragment.getActivity().getContentResolver().openFileDescriptor(copia.getUri(), "w");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                d = new File(fragment.getActivity().getExternalFilesDir(null), file.getName());
                Log.d("traza", d.getAbsolutePath());
            }

            new FileCopyTask(this, pfd, d).execute();
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            Uri fileURI = FileProvider.getUriForFile(fragment.getActivity(), "com.solsavel.fileprovider", file);
            intent.putExtra(Intent.EXTRA_STREAM, fileURI);
            intent.setType("text/plain");
            try {
                // A failure to start the chooser is only logged.
                fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.shareFileChooserTitle)));
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }
}
