/*
 * Adds a product picked from the category modal as a new sale item view.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.view.View;

import com.solsavel.minegocio.modal.ProductoByCategoriaModal;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

class ProductoSelectListener implements ProductoByCategoriaModal.OnSelectProducto {

    public final AgregarVenta venta;

    public ProductoSelectListener(AgregarVenta venta) {
        this.venta = venta;
    }

    @Override
    public void SetOnSelectProducto(Producto producto) {
        // Clears the search text and hides the empty-sale panel before adding the new item row.
        this.venta.autoCompleteProducto.getText().clear();
        this.venta.panelVacio.setVisibility(View.GONE);
        this.venta.addProductoItem(new ViewItemProductoVenta(this.venta.getActivity(), producto), null);
    }
}
