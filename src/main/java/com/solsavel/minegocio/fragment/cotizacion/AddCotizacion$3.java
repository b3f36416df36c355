package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.modal.DescuentoTotalModal;

/**
 * Passes the confirmed total discount on to togglePrices.
 */
class AddCotizacion$3 implements DescuentoTotalModal.SetOnSuccesDescuento {
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion owner;

    public AddCotizacion$3(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccesDescuento(Float descuento) {
        owner.togglePrices(descuento);
    }
}
