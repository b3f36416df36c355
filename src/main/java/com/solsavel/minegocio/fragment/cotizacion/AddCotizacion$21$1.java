package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.view.ViewItemProductoVenta;

/**
 * Adds the quantity read from a shared quotation line to the row's current quantity.
 */
class AddCotizacion$21$1 implements AddCotizacion.OnPostAddItem {
    public final AddCotizacion$21 parent;
    public final float quantity;

    public AddCotizacion$21$1(AddCotizacion$21 parent, float quantity) {
        this.parent = parent;
        this.quantity = quantity;
    }

    @Override
    public final void setOnPostAddItem(ViewItemProductoVenta item) {
        Float qtd = item.getCantidad();
        // An empty quantity counts as 0. For example, a row with 2 plus an imported 3 shows 5.
        if(qtd == null) {
            qtd = 0f;
        }
        item.cantidadInput.setText(parent.owner.formatoCantidad.format.format(qtd + this.quantity));
    }
}
