/*
 * Connects the web-info modal to the export: its result starts an ExportTask with the chosen
 * options. The second flag is not used.
 */
package com.solsavel.minegocio.fragment.configuracion;

import com.solsavel.minegocio.modal.WebInfoExportarModal;

class WebInfoHandler implements WebInfoExportarModal.WebInfoListener {

    public final VincularWeb fragment;

    public WebInfoHandler(VincularWeb fragment) {
        this.fragment = fragment;
    }

    @Override
    public void webInfoResult(
            boolean classic,
            boolean ignored,
            boolean images,
            boolean business,
            String clientName,
            boolean whatsapp,
            boolean orders,
            String phone,
            boolean stockOnly) {
        // The argument order follows the ExportTask constructor, not the callback's, and the
        // orders flag is passed on as crt.
        new ExportTask(
                this,
                stockOnly,
                classic,
                images,
                business,
                whatsapp,
                orders,
                phone,
                clientName
        ).execute();
    }
}
