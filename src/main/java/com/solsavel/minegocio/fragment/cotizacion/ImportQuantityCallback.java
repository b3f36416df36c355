/*
 * After an imported line's item row is added, adds the line's quantity to the amount that
 * getCantidad reports and writes the sum back in owner's quantity format. A null amount counts as
 * zero; for example, importing 2 onto a row showing 3 gives 5.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.view.ViewItemProductoVenta;

class ImportQuantityCallback implements AddCotizacion.OnPostAddItem {
    public final QuotationImportCallback parent;
    public final float quantity;

    public ImportQuantityCallback(QuotationImportCallback parent, float quantity) {
        this.parent = parent;
        this.quantity = quantity;
    }

    @Override
    public final void setOnPostAddItem(ViewItemProductoVenta item) {
        Float qtd = item.getCantidad();
        if(qtd == null) {
            qtd = 0f;
        }
        item.cantidadInput.setText(parent.owner.formatoCantidad.format.format(qtd + this.quantity));
    }
}
