/*
 * Starts a CSV import from a dialog button. If a document picker is available, it opens one, and
 * the result returns to Inventario with request code 3333. Otherwise it shows the Documents folder
 * path where the file should be placed, and CsvImportCallback then starts HiloAlterno in mode 1.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

import java.io.File;

class CsvImportListener implements DialogInterface.OnClickListener {
    public final Inventario inventario;

    public CsvImportListener(Inventario inventario) {
        this.inventario = inventario;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        Inventario inventario = this.inventario;
        // A null from resolveActivity means no app on the device handles OPEN_DOCUMENT.
        if (intent.resolveActivity(inventario.getActivity().getPackageManager()) != null) {
            inventario.startActivityForResult(intent, 3333);
            return;
        }
        // The folder is created first so the path shown to the user exists.
        File externalFilesDir = inventario.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        externalFilesDir.mkdirs();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(inventario.getString(R.string.ubicar_csv));
        stringBuilder.append("\n\n");
        stringBuilder.append(externalFilesDir.toString());
        Mensaje.showTextMessage(inventario.getActivity(), stringBuilder.toString(), new CsvImportCallback(this));
    }
}
