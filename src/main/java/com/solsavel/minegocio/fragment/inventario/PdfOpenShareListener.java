/*
 * Opens or shares a PDF through a FileProvider content URI, choosing the action by the clicked
 * view's id. btn_open starts a viewer chooser and shows a message if no viewer exists.
 * btn_compartir_pdf starts an ACTION_SEND chooser. Any other id only builds the URI.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

import java.io.File;

class PdfOpenShareListener implements View.OnClickListener {
    public final Inventario inventario;
    public final File archivo;

    public PdfOpenShareListener(Inventario inventario, File file) {
        this.inventario = inventario;
        this.archivo = file;
    }

    @Override
    public final void onClick(View view) {
        Inventario inventario = this.inventario;
        File file = this.archivo;
        // getUriForFile needs the file to lie under a path configured for this provider authority;
        // otherwise it throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(inventario.getActivity(), "com.solsavel.fileprovider", file);
        int id = view.getId();
        if (id == R.id.btn_open) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(uri, "application/pdf");
            // NO_HISTORY keeps the viewer out of the back stack; addFlags(1) is
            // FLAG_GRANT_READ_URI_PERMISSION, which lets the viewer read the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(1);
            Intent createChooser = Intent.createChooser(intent, inventario.getString(R.string.abrir_pdf_con));
            try {
                inventario.startActivity(createChooser);
            } catch (ActivityNotFoundException e) {
                Mensaje.showMessage(inventario.getActivity(), null, R.string.sin_visor_pdf, null);
            }
        } else if (id == R.id.btn_compartir_pdf) {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.putExtra("android.intent.extra.STREAM", uri);
            shareIntent.setType("application/pdf");
            try {
                // A failure to start the share chooser is only logged.
                inventario.startActivity(Intent.createChooser(shareIntent, inventario.getString(R.string.shareFileChooserTitle)));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
