package com.solsavel.minegocio.fragment.inventario;

import android.content.DialogInterface;

class Inventario$6 implements DialogInterface.OnClickListener {
    public Inventario$6() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only closes the dialog; nothing else changes.
        dialogInterface.dismiss();
    }
}
