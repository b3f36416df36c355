/*
 * Copies the file held by FileSaveShareListener in the background while the fragment's progress
 * dialog is shown. onPreExecute opens the dialog, doInBackground copies and records any failure in
 * error, and onPostExecute closes the dialog and shows a toast or an error message. The caller
 * passes a target through either descriptor or file.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies owner.file either into the SAF document behind descriptor or into file. On an exception
 * the partial target file is deleted.
 */
class FileCopyTask extends AsyncTask<Void, Void, Void> {
    public final ParcelFileDescriptor descriptor;
    public final File file;
    public final FileSaveShareListener owner;
    /**
     * Written on the background thread and read on the main thread in onPostExecute. volatile
     * makes the write visible there.
     */
    private volatile boolean error;

    public FileCopyTask(FileSaveShareListener owner, ParcelFileDescriptor pfd, File data) {
        super();
        this.owner = owner;
        descriptor = pfd;
        file = data;
    }

    @Override
    protected Void doInBackground(Void[] aVoid) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(owner.file);
            if (descriptor != null) {
                // When a descriptor is present it takes priority over file.
                fos = new FileOutputStream(descriptor.getFileDescriptor());
            } else {
                // If file is also null, this constructor throws. The exception is caught below, so
                // the task ends in the error message.
                fos = new FileOutputStream(file);
            }

            // Copies in 1024-byte chunks until read reports end of stream.
            byte[] dato = new byte[1024];
            int nByte;

            // read returns -1 at end of stream, which ends the loop. Every chunk is written for
            // exactly the nByte bytes read.
            while ((nByte = fis.read(dato)) > 0) {
                fos.write(dato, 0, nByte);
            }
            fis.close();
            fos.close();

            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception x) {
            error = true;
            x.printStackTrace();
            // With a descriptor, the partly written document is left in place.
            if (file != null) {
                file.delete();
            }
        } finally {
            // These closes cover the exception path, where the closes above were skipped.
            try {
                if (fis != null) {
                    fis.close();
                }

                if (fos != null) {
                    fos.close();
                }

                if (descriptor != null) {
                    descriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The progress dialog closes before either outcome is shown.
        owner.fragment.progressDialog.dismiss();
        // With a descriptor, the success toast depends on the copy having completed without an exception.
        if (!error && ((file != null && file.exists()) || (descriptor != null))) {
            Toast.makeText(owner.fragment.getActivity(), R.string.archivo_copiado, Toast.LENGTH_LONG).show();
        } else {
            Mensaje.showMessage(owner.fragment.getActivity(), null, R.string.error_copiar_archivo, null);
        }
    }

    @Override
    protected void onPreExecute() {
        owner.fragment.progressDialog.show();
    }
}
