/*
 * Handles the buttons of the export dialog for a generated file; the dialog always closes first.
 * The storetodirid button saves a copy through FileCopyTask, and any other button shares the file
 * with ACTION_SEND. Where the copy goes depends on AppConfig.getUrlDescarga: a null or blank value
 * means the app's external files directory, and any other value is treated as a document tree URI
 * in which a new document is created and opened for writing.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.ValidarInput;

import java.io.File;
import java.net.URLConnection;

class SaveShareFileListener implements View.OnClickListener {
    public final Inventario inventario;
    public final Dialog dialog;
    public final File archivo;

    public SaveShareFileListener(Inventario inventario, AlertDialog dialog, File file) {
        this.inventario = inventario;
        this.dialog = dialog;
        this.archivo = file;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        Inventario inventario = this.inventario;
        File file = this.archivo;
        int id = view.getId();
        if (id == R.id.cashboxdetailexport_storetodirid) {
            String directorio = AppConfig.getUrlDescarga(inventario.getActivity());
            ParcelFileDescriptor openFileDescriptor;
            File file2 = null;
            if (directorio == null || ValidarInput.isBlank(directorio)) {
                // The local copy keeps the source file name inside the app-specific external
                // directory; its path is logged under the tag "traza".
                file2 = new File(inventario.getActivity().getExternalFilesDir(null), file.getName());
                Log.d("traza", file2.getAbsolutePath());
                openFileDescriptor = null;
            } else {
                // The MIME type is guessed from the file name's extension and is null when the
                // extension is unknown.
                DocumentFile documentFile = DocumentFile.fromTreeUri(inventario.getActivity(), Uri.parse(directorio)).createFile(URLConnection.guessContentTypeFromName(file.getName()), file.getName());
                try {
                    // Mode "w" opens the new document for writing; on failure a toast is shown,
                    // and the copy still starts with both targets null, which FileCopyTask reports
                    // as an error.
                    openFileDescriptor = inventario.getActivity().getContentResolver().openFileDescriptor(documentFile.getUri(), "w");
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(inventario.getActivity(), R.string.error_leer_resultado, Toast.LENGTH_LONG).show();
                    openFileDescriptor = null;
                }
            }
            // file2 stays null in the tree-URI branch, so FileCopyTask writes only through the
            // descriptor there.
            new FileCopyTask(this, openFileDescriptor, file2).execute(new Void[0]);
            return;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(inventario.getActivity(), "com.solsavel.fileprovider", file));
        // The share intent is typed text/plain whatever the file's actual type.
        intent.setType("text/plain");
        try {
            inventario.startActivity(Intent.createChooser(intent, inventario.getString(R.string.shareFileChooserTitle)));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
