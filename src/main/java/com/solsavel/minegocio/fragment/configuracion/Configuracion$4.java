package com.solsavel.minegocio.fragment.configuracion;

import android.content.DialogInterface;

/**
 * Cancel button of the CSV import notice. It only closes the dialog.
 */
class Configuracion$4 implements DialogInterface.OnClickListener {
    public Configuracion$4() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
