/*
 * Receives a product chosen in the category picker, hides the empty placeholder, clears the search
 * text and hands the product to owner.addItem. The existing row is looked up by a tag equal to the
 * product name, so addItem receives null when the product has no row yet.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.text.Editable;
import android.view.View;

import com.solsavel.minegocio.modal.ProductoByCategoriaModal;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

class ProductSelectListener implements ProductoByCategoriaModal.OnSelectProducto {
    public final AddCotizacion owner;

    public ProductSelectListener(AddCotizacion owner) {
        this.owner = owner;
    }

    @Override
    public final void SetOnSelectProducto(Producto producto) {
        owner.emptyPlaceholder.setVisibility(View.GONE);
        Editable texto = owner.productoSearch.getText();
        texto.clear();
        owner.addItem((ViewItemProductoVenta) owner.itemsContainer.findViewWithTag(producto.getNombre()), producto, null);
    }
}
