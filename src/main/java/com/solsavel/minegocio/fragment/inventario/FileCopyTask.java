/*
 * Copies the file held by SaveShareFileListener off the main thread while the fragment's progress
 * dialog shows. The copy goes either into a document opened through a ParcelFileDescriptor or into
 * a local file, and the descriptor wins when both are given. doInBackground records any copy
 * failure in fallo, and onPostExecute reads it to choose between a success toast and an error
 * message.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class FileCopyTask extends AsyncTask<Void, Void, Void> {
    public final SaveShareFileListener clickListener;
    /**
     * Write target opened from the chosen document tree; null when a local file is used or when
     * the document could not be opened.
     */
    public final ParcelFileDescriptor descriptor;
    /**
     * Local destination; it is deleted when the copy fails.
     */
    public final File destino;
    /**
     * Written only in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background work completes.
     */
    private boolean fallo;

    public FileCopyTask(SaveShareFileListener clickListener, ParcelFileDescriptor parcelFileDescriptor, File file) {
        this.clickListener = clickListener;
        this.descriptor = parcelFileDescriptor;
        this.destino = file;
    }

    @Override
    public final void onPreExecute() {
        this.clickListener.inventario.progressDialog.show();
    }

    @Override
    public final Void doInBackground(Void... params) {
        File file = this.destino;
        ParcelFileDescriptor parcelFileDescriptor = this.descriptor;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            try {
                // The source is the file of the listener that started this task.
                fileInputStream = new FileInputStream(this.clickListener.archivo);
                if (parcelFileDescriptor != null) {
                    fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                } else {
                    fileOutputStream = new FileOutputStream(file);
                }
                // Copies in 1024-byte chunks until read returns -1 or 0. Example: a 2500-byte file
                // is written as 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                while (true) {
                    int i = fileInputStream.read(buffer);
                    if (i <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, i);
                }
            } catch (Exception e) {
                e.printStackTrace();
                fallo = true;
                // Only a local file is removed; a document written through the descriptor keeps
                // whatever was already written.
                if (file != null) {
                    file.delete();
                }
            }
        } catch (Throwable th) {
            try {
                // Streams and descriptor are closed on this path too before rethrowing; close
                // errors are only logged.
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            throw th;
        }
        try {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            // Closing the descriptor releases the document handle opened by SaveShareFileListener.
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        Inventario inventario = this.clickListener.inventario;
        inventario.progressDialog.dismiss();
        File file = this.destino;
        // Success means the copy did not fail and the local file exists or a descriptor was given.
        boolean guardado = file != null && file.exists();
        ParcelFileDescriptor parcelFileDescriptor = this.descriptor;
        // Example: a descriptor copy with no error counts as success even though destino is null.
        if (!fallo && (guardado || parcelFileDescriptor != null)) {
            Toast.makeText(inventario.getActivity(), R.string.archivo_copiado, Toast.LENGTH_LONG).show();
        } else {
            Mensaje.showMessage(inventario.getActivity(), null, R.string.error_copiar_archivo, null);
        }
    }
}
