/*
 * On the CSV notice's Accept button, opens the document picker with task code 22, so the chosen
 * file comes back through onActivityResult and runs the CSV import.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.content.DialogInterface;

import com.solsavel.minegocio.R;

class CsvImportConfirmListener implements DialogInterface.OnClickListener {
    public final Configuracion fragment;

    public CsvImportConfirmListener(Configuracion fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.openDocument(22, R.string.ubicar_csv);
    }
}
