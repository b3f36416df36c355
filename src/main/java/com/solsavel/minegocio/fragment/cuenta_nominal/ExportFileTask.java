/*
 * Copies the CSV written by ExportCsvTask to the place the user chose on a background thread, then
 * reports the outcome with a toast or an error alert. The destination is the descriptor when one
 * is given, otherwise the target file, and the CuentaNominal progress dialog is shown and
 * dismissed around the copy.
 */
package com.solsavel.minegocio.fragment.cuenta_nominal;

import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class ExportFileTask extends AsyncTask<Void, Void, Void>
{
    private final File source;
    private final File target;
    private final ParcelFileDescriptor descriptor;
    private final CuentaNominal  nominal;
    /**
     * Set by doInBackground on any exception and read by onPostExecute.
     */
    private boolean failed;


    ExportFileTask(CuentaNominal context, File source,
                   ParcelFileDescriptor descriptor, File target)
    {
        this.nominal = context;
        this.source = source;
        this.descriptor = descriptor;
        this.target = target;
    }


    @Override
    protected void onPreExecute()
    {
        nominal.progressDialog.show();
    }


    @Override
    protected Void doInBackground(Void ... args)
    {
        FileInputStream  is  = null;
        FileOutputStream fos = null;

        try {
            is = new FileInputStream(this.source);

            if (descriptor != null) { fos = new FileOutputStream(this.descriptor.getFileDescriptor()); }
            else {
                fos = new FileOutputStream(this.target);
            }

            byte[] buffer = new byte[1024];
            int    read   = 0;

            // Copies in 1 KB chunks until read returns -1 at the end of the file.
            while ((read = is.read(buffer)) > 0) { fos.write(buffer, 0, read); }
        }
        catch (Exception e) {
            e.printStackTrace();
            this.failed = true;

            // Removes a partial target file; a document behind a descriptor is left as it is.
            if (this.target != null) { this.target.delete(); }
        }
        finally
        {
            // Closes both streams and the descriptor whether the copy succeeded or not.
            try {
                if (is != null) { is.close(); }
                if (fos != null) { fos.close(); }
                if (this.descriptor != null) { this.descriptor.close(); }
            } catch (IOException e) { e.printStackTrace(); }
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void value)
    {
        this.nominal.progressDialog.dismiss();

        // A failed copy shows the error alert. With a descriptor, no further checks are made. Without one, the
        // target file must exist; with no target at all, the error alert is shown.
        if (this.failed || ((this.target == null || !this.target.exists()) && this.descriptor==null)) {
            Mensaje.showMessage(this.nominal.getActivity(), null, R.string.errorDuringExport, null); return;
        }

        Toast.makeText(
            this.nominal.getActivity(), R.string.fileExportedSuccess, Toast.LENGTH_LONG
        ).show();
    }
}
