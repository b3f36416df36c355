/*
 * Takes the products the user picked in the multiple-selection modal and, when at least one of
 * them is marked, starts building the web-page zip. The export options it passes on come from the
 * ExportTask that created it.
 */
package com.solsavel.minegocio.fragment.configuracion;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.ProductoByCategoriaMultipleModal;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.util.Mensaje;

import java.util.List;

class ExportResultCallback implements ProductoByCategoriaMultipleModal.SetOnSelectProductos {

    /**
     * Holds the task that opened the modal, so the options captured there reach GenerateWebZipTask
     * unchanged.
     */
    public final ExportTask task;

    public ExportResultCallback(ExportTask task) {
        this.task = task;
    }

    @Override
    public void OnSelectProductos(List<ProductoByCategoria> listada) {
    VincularWeb fragment = task.handler.fragment;

        // A null or empty list ends here with the same message used below when nothing is marked.
        if (listada == null || listada.size() < 1) {
            Mensaje.showMessage(fragment.getActivity(), null, R.string.msj_no_se_seleccionaron_productos, null);
            return;
        }

        // Only a tag that is non-null and true counts as selected. For example, three items tagged
        // true, false and null give a total of 1, and the zip is still built.
        int total = 0;
        for (ProductoByCategoria producto : listada)
            for (Producto item : (List<Producto>) producto.productos) {
                if (item.tag != null && (boolean) item.tag) {
                    total++;
                }
            }

        if (total == 0) {
            Mensaje.showMessage(fragment.getActivity(), null, R.string.msj_no_se_seleccionaron_productos, null);
            return;
        }

        new GenerateWebZipTask(
                fragment,
                listada,
                task.images,
                task.phone,
                task.business,
                task.crt,
                task.classic,
                task.whatsapp,
                task.clientName
        ).execute();
    }
}
