/*
 * Dialog button listener that dismisses the dialog it was clicked in, whichever button index it
 * receives.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only closes the dialog; nothing else changes.
        dialogInterface.dismiss();
    }
}
