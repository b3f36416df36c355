/*
 * Reacts to the two answers of a Mensaje prompt about payments for a sale.
 */
package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.util.Mensaje;

class ModalPagosListener implements Mensaje.BiTaskPostMsj {
    public final AgregarVenta venta;
    public final Float descuento;

    public ModalPagosListener(AgregarVenta venta, Float descuento) {
        this.venta = venta;
        this.descuento = descuento;
    }

    /**
     * Cancel reopens the payment modal with the stored discount and the current eventosPago, so
     * schedules entered earlier are shown again; the modal's result returns through
     * ModalPagosEventsListener.
     */
    @Override
    public final void postMsjCancel() {
        venta.agendarPagosModal.showWithEvents(
                descuento,
                venta.eventosPago,
                new ModalPagosEventsListener(this)
        );
    }

    @Override
    public final void postMsjOK() {
        // OK goes straight on to validating the sale with whatever eventosPago holds at that
        // moment.
        venta.validarVenta();
    }
}
