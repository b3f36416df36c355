package com.solsavel.minegocio.fragment.configuracion;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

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
        switch (v.getId()) {
            case 2131296525:
                fragment.new Thread().execute(12);
                break;
            case 2131296573:
                fragment.new Thread().execute(11);
                break;
            case 2131296569:
                fragment.new Thread().execute(13);
                break;
        }
    }
}
