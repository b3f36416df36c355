/*
 * Handles a pick in a two-item list dialog: index 0 calls ejecutarPrimeraOpcion, index 1 calls
 * ejecutarSegundaOpcion, any other index runs neither, and the dialog is dismissed in every case.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.content.DialogInterface;

class ExportImportChoiceListener implements DialogInterface.OnClickListener {
    public final Inventario inventario;

    public ExportImportChoiceListener(Inventario inventario) {
        this.inventario = inventario;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Inventario inventario = this.inventario;
        if (i == 0) {
            inventario.ejecutarPrimeraOpcion();
        } else if (i == 1) {
            inventario.ejecutarSegundaOpcion();
        }
        dialogInterface.dismiss();
    }
}
