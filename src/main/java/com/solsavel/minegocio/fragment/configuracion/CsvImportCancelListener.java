/*
 * Closes the CSV import notice without opening the picker when its Cancel button is pressed.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.content.DialogInterface;

class CsvImportCancelListener implements DialogInterface.OnClickListener {
    public CsvImportCancelListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
