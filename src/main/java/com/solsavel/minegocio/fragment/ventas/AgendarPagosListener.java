/*
 * Stores the result of the payment-scheduling modal on the sale fragment as its list of payment
 * events.
 */
package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.modal.AgendarPagosModal;

import java.util.List;

class AgendarPagosListener implements AgendarPagosModal.OnEventsModal {

    public final AgregarVenta venta;

    public AgendarPagosListener(AgregarVenta venta) {
        this.venta = venta;
    }

    @Override
    public void done(List resultEvents, List changedEvents, boolean gridChanged) {
        // Replaces any earlier schedule as a whole; the changed-events list and the grid flag are
        // not used.
        this.venta.eventosPago = resultEvents;
    }
}
