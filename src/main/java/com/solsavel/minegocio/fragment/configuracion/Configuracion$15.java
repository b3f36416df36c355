package com.solsavel.minegocio.fragment.configuracion;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.solsavel.minegocio.util.Mensaje;

/**
 * Runs after the wipe is confirmed. The dialog is created here and shown by Configuracion$15$1 in
 * onPreExecute.
 */
class Configuracion$15 implements Mensaje.TaskPostMsj {
    public final Configuracion fragment;

    public Configuracion$15(Configuracion fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void postMsj() {
        Log.d("traza", "Eliminar info");
        ProgressDialog dialog = new ProgressDialog(fragment.getActivity());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(fragment.getString(2131886461));

        AsyncTask<Void, Void, Void> category = new Configuracion$15$1(this, dialog);
        category.execute();
    }
}
