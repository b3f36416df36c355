/*
 * Callback that CsvImportListener gives to Mensaje.showTextMessage; postMsj starts HiloAlterno in
 * mode 1 on the fragment reached through that listener.
 */
package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.util.Mensaje;

class CsvImportCallback implements Mensaje.TaskPostMsj {
    public final CsvImportListener dialogListener;

    public CsvImportCallback(CsvImportListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public final void postMsj() {
        this.dialogListener.inventario.new HiloAlterno(1).execute();
    }
}
