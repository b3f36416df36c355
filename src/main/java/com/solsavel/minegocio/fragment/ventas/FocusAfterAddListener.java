/*
 * After an item is added to the sale, moves focus back to the product autocomplete field of the
 * screen reached through the stored request, ready for the next product.
 */
package com.solsavel.minegocio.fragment.ventas;

public class FocusAfterAddListener implements AgregarVenta.OnPostAddItem {

    private final AgregarVenta.RequestProductBD requestProductBD;

    public FocusAfterAddListener(AgregarVenta.RequestProductBD requestProductBD) {
        this.requestProductBD = requestProductBD;
    }

    @Override
    public void setOnPostAddItem() {
        requestProductBD.agregarVenta.autoCompleteProducto.requestFocus();
    }
}
