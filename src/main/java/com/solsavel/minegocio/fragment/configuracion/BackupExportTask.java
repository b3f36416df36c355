/*
 * Copies the finished backup (listener.finalFileBackup) off the main thread, either into an opened
 * document descriptor or into a plain file, while the fragment's progress dialog is shown.
 * BackupShareListener decides the target, and a non-null descriptor takes priority over the file.
 * The outcome shows fichero_descargado as a toast or error_fichero_descarga as a message.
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

class BackupExportTask extends AsyncTask<Void, Void, Void> {

    public final BackupShareListener listener;
    public final ParcelFileDescriptor pfd;
    public final File file;
    /**
     * Set only in the catch below. onPostExecute reads it after doInBackground has finished, on
     * the main thread.
     */
    private boolean failed;

    public BackupExportTask(BackupShareListener listener, ParcelFileDescriptor pfd, File file) {
        this.listener = listener;
        this.pfd = pfd;
        this.file = file;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ParcelFileDescriptor descriptor = this.pfd;
        File target = this.file;
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(this.listener.finalFileBackup);
            // With neither a descriptor nor a file, new FileOutputStream(null) throws, which sets
            // failed and leads to the error message.
            if (descriptor != null) {
                output = new FileOutputStream(descriptor.getFileDescriptor());
            } else {
                output = new FileOutputStream(target);
            }

            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.failed = true;
            // A partly written plain file is removed so that no incomplete copy is left in the
            // folder.
            if (target != null) {
                target.delete();
            }
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }

                // The descriptor is closed here, so one task uses it only once.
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
    protected void onPostExecute(Void result) {
        this.listener.backup.progressDialog.dismiss();
        // A plain file counts as exported only if it exists. A non-null descriptor counts as
        // exported unless the copy failed.
        if (!this.failed && (this.file != null && this.file.exists() || this.pfd != null)) {
            Toast.makeText(this.listener.backup.getActivity(), R.string.fichero_descargado, Toast.LENGTH_LONG).show();
        } else {
            Mensaje.showMessage(this.listener.backup.getActivity(), null, R.string.error_fichero_descarga, null);
        }

    }

    @Override
    protected void onPreExecute() {
        this.listener.backup.progressDialog.show();
    }
}
