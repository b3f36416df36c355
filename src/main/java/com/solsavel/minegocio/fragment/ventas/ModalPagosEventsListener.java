/*
 * Receives the result of the payment scheduling modal and stores the payment history list on the
 * owning form, reached through the ModalPagosListener that created this listener.
 */
package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.modal.AgendarPagosModal;

import java.util.List;

class ModalPagosEventsListener implements AgendarPagosModal.OnEventsModal {
    public final ModalPagosListener contenedor;

    public ModalPagosEventsListener(ModalPagosListener contenedor) {
        this.contenedor = contenedor;
    }

    @Override
    public final void done(List hitorialEventos, List calendarEvents,
                     boolean vender) {
        // Only the history list is kept; the calendar events and the vender flag are ignored.
        contenedor.venta.eventosPago = hitorialEventos;
    }
}
