/*
 * Handles the confirmed wipe: it builds a progress dialog that cannot be cancelled, shows the wipe
 * message in it, and starts WipeDataTask. The task gets this callback, so it reaches the fragment
 * through the fragment field.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

/**
 * Runs after the wipe is confirmed. The dialog is created here and shown by WipeDataTask in
 * onPreExecute.
 */
class WipeDataConfirmCallback implements Mensaje.TaskPostMsj {
    public final Configuracion fragment;

    public WipeDataConfirmCallback(Configuracion fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void postMsj() {
        Log.d("traza", "Eliminar info");
        ProgressDialog dialog = new ProgressDialog(fragment.getActivity());
        // Neither back nor an outside touch closes the dialog, so only the task's onPostExecute
        // dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(fragment.getString(R.string.borrar_datos));

        AsyncTask<Void, Void, Void> category = new WipeDataTask(this, dialog);
        category.execute();
    }
}
