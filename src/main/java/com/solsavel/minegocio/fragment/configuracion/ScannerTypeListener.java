/*
 * Saves the scanner type chosen in a dialog and then refreshes the fragment's label.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.content.Context;
import android.content.DialogInterface;

public final class ScannerTypeListener implements DialogInterface.OnClickListener {

    public final ScannerModuleCheckListener owner;

    public ScannerTypeListener(ScannerModuleCheckListener owner) { this.owner = owner; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Item index 1 stores 2000 under tipo_scanner; every other index stores 1000.
        owner.fragment
                .getActivity()
                    .getSharedPreferences("config", Context.MODE_PRIVATE)
                        .edit()
                            .putInt("tipo_scanner", which == 1 ? 2000 : 1000)
                                .apply();

        // apply() updates the in-memory preferences at once, so the label already reads the new
        // value.
        owner.fragment.updateScannerLabel();
    }
}
