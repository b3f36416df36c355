package com.solsavel.minegocio.fragment.ventas;

import android.view.View;

import com.solsavel.minegocio.modal.ProductoByCategoriaModal;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

/**
 * Adds the product picked from the category list as a new sale row.
 */
class ProductoSelectListener implements ProductoByCategoriaModal.OnSelectProducto {

    public final AgregarVenta this$0;

    public ProductoSelectListener(AgregarVenta this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void SetOnSelectProducto(Producto producto) {
        // Clears the search box and hides the empty placeholder before the row is added, so the
        // list shows up at once.
        this.this$0.autoCompleteProducto.getText().clear();
        this.this$0.panelVacio.setVisibility(View.GONE);
        this.this$0.addProductoItem(new ViewItemProductoVenta(this.this$0.getActivity(), producto), null);
    }
}
