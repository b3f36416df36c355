/*
 * Dialog listener that turns the clicked template into a purchase form: the index picks an
 * InfoPlantilla, the form is cleared, and its folio is loaded by a background task.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.content.DialogInterface;

import com.solsavel.minegocio.modelo.InfoPlantilla;

import java.util.List;

/**
 * Loads the chosen past purchase of the supplier into the purchase form as a template.
 */
public final class PlantillaClickListener implements DialogInterface.OnClickListener {

    private final Compras compras;
    private final List<InfoPlantilla> plantillas;

    public PlantillaClickListener(Compras compras, List<InfoPlantilla> plantillas) {
        this.compras = compras;
        this.plantillas = plantillas;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes plantillas directly, so the dialog items must follow the same order as
        // this list.
        long folio = plantillas.get(which).folio;
        compras.limpiarFormulario();
        new RequestCompraPedidoBD(compras, folio).execute();
    }
}
