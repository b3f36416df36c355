/*
 * Turns the multi-select modal's result into either a delete confirmation or a QR label job. Both
 * branches count the products whose tag is true across every category. A null or empty result, or
 * a count of zero, shows the sin_productos_seleccionados message instead. The counted list is the
 * one passed to OnSelectProductos, while DeleteSelectedCallback and QrLabelsPdfTask receive the
 * list given to the constructor.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.ProductoByCategoriaMultipleModal;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.util.Mensaje;

import java.util.List;

import unnamed.CalendarFactory;
import unnamed.ViewHelper;

/**
 * Receives the products picked in the multi-select modal. Action 0 expects the task to be an
 * DeleteSelectionLoadTask, and any other action expects a QrSelectionLoadTask, or the cast throws.
 */
public final class InventarioSelectionCallback implements ProductoByCategoriaMultipleModal.SetOnSelectProductos {
    public final int action;
    /**
     * The load task that opened the modal; it supplies the Inventario fragment used for messages
     * and for the follow-up tasks.
     */
    public final AsyncTask task;
    public final List productos;

    public InventarioSelectionCallback(AsyncTask task, List productos, int action) {
        this.action = action;
        this.task = task;
        this.productos = productos;
    }

    @Override
    public final void OnSelectProductos(List productos) {
        switch (action) {
            case 0:
                DeleteSelectionLoadTask inventario13 = (DeleteSelectionLoadTask) task;
                int seleccionados = 0;
                Integer insertar = R.string.sin_productos_seleccionados;
                Fragment fragment = inventario13.inventario;
                if (productos != null && !productos.isEmpty()) {
                    // A product counts only when its tag is non-null and true; for example,
                    // categories with tags (true, null) and (false, true, true) give 3.
                    for (ProductoByCategoria productoByCategoria : (List<ProductoByCategoria>) productos) {
                        for (Producto producto : (List<Producto>) productoByCategoria.productos)
                            if (producto.tag != null && (boolean) producto.tag)
                                seleccionados++;
                    }
                    if (seleccionados == 0) {
                        Mensaje.showMessage(fragment.getActivity(), null, insertar, null);
                        return;
                    }
                    // The prompt is the count, a colon, the selected-products text, a blank line,
                    // then the delete and product-title strings joined by a space.
                    Mensaje.showConfirmText(fragment.getActivity(),
                            null,
                            seleccionados + ": " + ViewHelper.concat5(fragment.getString(R.string.productos_seleccionados), "\n\n", fragment.getString(R.string.eliminar), " ", fragment.getString(R.string.producto_titulo)),
                            new DeleteSelectedCallback((DeleteSelectionLoadTask) task, this.productos)
                    );
                } else {
                    Mensaje.showMessage(fragment.getActivity(), null, insertar, null);
                }
                return;
            default:
                QrSelectionLoadTask inventario15 = (QrSelectionLoadTask) task;
                Integer insertar2 = R.string.sin_productos_seleccionados;
                List seleccionados2 = this.productos;
                Inventario inventario = inventario15.inventario;
                if (productos == null || productos.isEmpty()) {
                    Mensaje.showMessage(inventario.getActivity(), null, insertar2, null);
                    return;
                }
                int selected = 0;
                for (ProductoByCategoria producto : (List<ProductoByCategoria>) productos) {
                    for (Producto productoBC : (List<Producto>) producto.productos)
                        if (productoBC.tag != null && (boolean) productoBC.tag)
                            selected++;
                }
                if (selected == 0) {
                    Mensaje.showMessage(inventario.getActivity(), null, insertar2, null);
                } else {
                    // Labels are generated for the constructor's list, not for the productos
                    // parameter counted above.
                    new QrLabelsPdfTask(inventario, seleccionados2).execute();
                }
        }
    }
}
