/*
 * Erases the app's local data in the background after the wipe is confirmed. It first asks
 * Evento.findEventos for events, passing 2 and the current date-time under "fecha", and cancels
 * each one's alarm. It then deletes each entry directly inside the private "items" directory and
 * the BD_MiNegocio database file. When done it dismisses the progress dialog and finishes the host
 * activity.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.util.FechaHoraFormato;

import java.io.File;
import java.util.Calendar;
import java.util.List;

class WipeDataTask extends AsyncTask<Void, Void, Void> {
    public final ProgressDialog progressDialog;
    public final WipeDataConfirmCallback owner;

    public WipeDataTask(WipeDataConfirmCallback owner, ProgressDialog dialog) {
        super();
        this.owner = owner;
        progressDialog = dialog;
    }

    @Override
    protected Void doInBackground(Void[] aVoid) {
        ContentValues values = new ContentValues();
        values.put("fecha", new FechaHoraFormato().formatDateTime(Calendar.getInstance()));
        // Alarms are cancelled while the events can still be looked up, before the database file
        // is deleted below.
        List<Evento> eventos = Evento.findEventos(owner.fragment.getActivity(), 2, values);
        if (eventos != null) {
            for (Evento evento : eventos) {
                evento.cancelAlarm(owner.fragment.getActivity());
            }
        }

        File file = new File(owner.fragment.getActivity().getDatabasePath("BD_MiNegocio").getPath());
        File[] files = owner.fragment.getActivity().getDir("items", Context.MODE_PRIVATE).listFiles();
        if (files != null) {
            for (File file1 : files) {
                file1.delete();
            }
        }
        file.delete();

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        progressDialog.dismiss();
        // Finishing the activity happens only after the dialog is dismissed, so the dialog is not
        // left attached to a closing window.
        owner.fragment.getActivity().finish();
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }
}
