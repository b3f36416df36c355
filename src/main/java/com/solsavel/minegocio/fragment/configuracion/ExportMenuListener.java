/*
 * Turns a click in the export dialog into a numeric task code and runs that code on a new instance
 * of the fragment's inner Thread task.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;

/**
 * Export menu. The dialog closes first, then each button starts task 12, 11 or 13.
 */
class ExportMenuListener implements View.OnClickListener {
    public final Configuracion fragment;
    public final Dialog dialog;

    public ExportMenuListener(Configuracion fragment, AlertDialog ref) {
        super();
        this.fragment = fragment;
        dialog = ref;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Any other button id only closes the dialog.
        switch (v.getId()) {
            case R.id.btn_exportar_csv:
                // A new task object is built on every click, so repeated exports never reuse one
                // instance.
                fragment.new Thread().execute(12);
                break;
            case R.id.btn_open:
                fragment.new Thread().execute(11);
                break;
            case R.id.btn_exportar_json:
                fragment.new Thread().execute(13);
                break;
        }
    }
}
