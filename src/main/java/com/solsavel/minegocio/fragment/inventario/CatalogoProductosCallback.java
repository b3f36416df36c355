/*
 * Receives the categories returned by the product-by-category modal and checks that at least one
 * product in them is marked. If so, it hands the whole list, together with the task's filter
 * values, to Inventario's HiloAlterno in mode 4; otherwise it shows the no-products-selected
 * message.
 */
package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.ProductoByCategoriaMultipleModal;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.util.Mensaje;

import java.util.Iterator;
import java.util.List;

class CatalogoProductosCallback implements ProductoByCategoriaMultipleModal.SetOnSelectProductos {
    public final CatalogoProductosTask tarea;

    public CatalogoProductosCallback(CatalogoProductosTask tarea) {
        this.tarea = tarea;
    }

    @Override
    public final void OnSelectProductos(List items) {
        CatalogoProductosTask tarea = this.tarea;
        Inventario inventario = tarea.inventario;
        if (items == null || items.size() < 1) {
            Mensaje.showMessage(inventario.getActivity(), null, R.string.sin_productos_seleccionados, null);
            return;
        }
        // Count the products marked as selected
        int i = 0;
        // A product counts only when its tag is a Boolean true. Example: two categories with tags
        // (true, null) and (false, true) give i = 2.
        for (ProductoByCategoria productoByCategoria : (List<ProductoByCategoria>) items) {
            Iterator it = productoByCategoria.productos.iterator();
            while (it.hasNext()) {
                Object tag = ((Producto) it.next()).tag;
                if (tag != null && ((Boolean) tag).booleanValue()) {
                    i++;
                }
            }
        }
        if (i == 0) {
            Mensaje.showMessage(inventario.getActivity(), null, R.string.sin_productos_seleccionados, null);
            return;
        }
        // The full list, unmarked products included, is passed on; which products were chosen is
        // carried only by their tags.
        inventario.new HiloAlterno(4).execute(new Object[]{items, tarea.values});
    }
}
