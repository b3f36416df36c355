package com.solsavel.minegocio.fragment.ventas;

import android.content.DialogInterface;

import com.solsavel.minegocio.modelo.InfoPlantilla;

import java.util.List;

public final class TemplateSelectListener implements DialogInterface.OnClickListener {

    private final AgregarVenta venta;
    private final List plantillas;

    public TemplateSelectListener(AgregarVenta venta, List plantillas) {
        this.venta = venta;
        this.plantillas = plantillas;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Obtener el id de la plantilla seleccionada
        InfoPlantilla infoPlantilla = (InfoPlantilla) plantillas.get(which);
        long id = infoPlantilla.folio;

        // Limpiar cualquier informacion previa de la venta
        venta.limpiarVenta();

        // Hacer busqueda de los datos de la plantillas
        // en un segundo plano
        new CargarVentaTask(venta, id).execute(new Void[0]);
    }
}
