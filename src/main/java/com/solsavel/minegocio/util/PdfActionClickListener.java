/*
 * Handles the two buttons of a generated-PDF dialog. Both build a content URI for the PDF through
 * the app's FileProvider authority. The pdf_btn button opens the file in a viewer chosen by the
 * user. The share_btn button sends it through a share chooser. The owner supplies the Context used
 * for the URI, the strings and the activity launch.
 */
package com.solsavel.minegocio.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.solsavel.minegocio.R;

import java.io.File;

class PdfActionClickListener implements View.OnClickListener {
    public final ReportePDF owner;
    public final File pdfFile;

    public PdfActionClickListener(ReportePDF owner, File pdfFile) {
        this.owner = owner;
        this.pdfFile = pdfFile;
    }

    @Override
    public final void onClick(View v) {
        Context context = owner.context;
        // The authority string must match the provider declared for the app, or getUriForFile
        // throws before either branch runs.
        Uri pdfUri = FileProvider.getUriForFile(context, "com.solsavel.fileprovider", pdfFile);
        if (v.getId() == R.id.pdf_btn) {
            Intent openPdfIntent = new Intent(Intent.ACTION_VIEW);
            openPdfIntent.setDataAndType(pdfUri, "application/pdf");
            // NO_HISTORY keeps the viewer out of the back stack, so returning from it lands back
            // in the app.
            openPdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // The value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION. It is added with addFlags
            // because setFlags above replaced all flags, and it lets the viewer read the content
            // URI.
            openPdfIntent.addFlags(1);
            Intent chooser = Intent.createChooser(openPdfIntent, context.getString(R.string.app_standard_txt_27));
            try {
                context.startActivity(chooser);
            } catch (ActivityNotFoundException ex) {
                // Shown when no installed app can open the chooser's intent.
                Mensaje.showMessage(context, null, R.string.app_standard_txt_50, null);
            }
        } else if (v.getId() == R.id.share_btn) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
            shareIntent.setType("application/pdf");
            try {
                context.startActivity(
                        Intent.createChooser(shareIntent, context.getString(R.string.app_standard_txt_47)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
