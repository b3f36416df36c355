package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.modal.AgendarPagosModal;

import java.util.List;

/**
 * Keeps the scheduled payments from the modal.
 */
class AgendarPagosListener implements AgendarPagosModal.OnEventsModal {

    public final AgregarVenta this$0;

    public AgendarPagosListener(AgregarVenta this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void done(List list, List list2, boolean z) {
        // Only the first list is kept. The second list and the flag are ignored.
        this.this$0.eventosPago = list;
    }
}
