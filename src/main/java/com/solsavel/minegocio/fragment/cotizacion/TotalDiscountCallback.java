/*
 * Connects the total-discount modal to the quotation fragment given at construction, forwarding
 * each confirmed value without checks.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.modal.DescuentoTotalModal;

/**
 * Passes the confirmed total discount on to togglePrices.
 */
class TotalDiscountCallback implements DescuentoTotalModal.SetOnSuccesDescuento {
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion owner;

    public TotalDiscountCallback(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccesDescuento(Float descuento) {
        // A null Float reaches togglePrices as is.
        owner.togglePrices(descuento);
    }
}
