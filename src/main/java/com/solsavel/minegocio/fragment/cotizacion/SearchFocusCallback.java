/*
 * Post-add hook given to AddCotizacion.RequestBD. After an item row is added, it moves focus back
 * to owner's product search field and ignores the added item itself.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.view.ViewItemProductoVenta;

class SearchFocusCallback implements AddCotizacion.OnPostAddItem {
    public final AddCotizacion.RequestBD parent;

    public SearchFocusCallback(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion.RequestBD parent) {
        this.parent = parent;
    }

    @Override
    public final void setOnPostAddItem(ViewItemProductoVenta item) {
        parent.owner.productoSearch.requestFocus();
    }
}
