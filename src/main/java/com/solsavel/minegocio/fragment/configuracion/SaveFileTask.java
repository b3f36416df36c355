/*
 * Copies the generated zip to the target chosen by ShareOrOpenListener off the main thread, then
 * reports success or failure. The target is either a writable descriptor from the storage access
 * framework or a plain file in app storage. The source is always the listener's file. A non-null
 * descriptor takes precedence over the destination file.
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

class SaveFileTask extends AsyncTask<Void, Void, Void> {

    public final ShareOrOpenListener listener;
    public final ParcelFileDescriptor descriptor;
    public final File file;
    /**
     * Written only on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private boolean failed;

    public SaveFileTask(ShareOrOpenListener listener, ParcelFileDescriptor descriptor, File file) {
        this.listener = listener;
        this.descriptor = descriptor;
        this.file = file;
    }

    @Override
    protected void onPreExecute() {
        listener.fragment.progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Exactly one of the descriptor and the file is expected to be set; the descriptor branch
        // below is checked first.
        ParcelFileDescriptor pfd = descriptor;
        File file = this.file;

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(listener.file);
            if (pfd != null) {
                outputStream = new FileOutputStream(pfd.getFileDescriptor());
            } else {
                outputStream = new FileOutputStream(file);
            }

            byte[] bytes = new byte[1024];
            int length;
            // Copies 1024 bytes at a time until the end of the stream.
            while ((length = inputStream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            if (file != null) file.delete();
        } finally {
            // Closes both streams and the descriptor whether the copy worked or not.
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
                if (pfd != null) pfd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        VincularWeb fragment = listener.fragment;
        fragment.progressDialog.dismiss();
        // With a descriptor, the result is reported as saved unless copying failed. The plain-file
        // path is also checked by the file existing.
        if (failed || ((file == null || !file.exists()) && descriptor == null)) {
            Mensaje.showMessage(fragment.getActivity(), null, R.string.msj_error_saving_file, null);
        } else {
            Toast.makeText(fragment.getActivity(), R.string.msj_file_saved_successfully, Toast.LENGTH_LONG).show();
        }
    }
}
