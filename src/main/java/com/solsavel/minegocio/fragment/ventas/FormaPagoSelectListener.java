package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.modal.FormaPagoListModal;
import com.solsavel.minegocio.modelo.FormaPago;

/**
 * Keeps txtFormaPago and its tag, which holds the selected FormaPago, in step with changes made in
 * the list.
 */
class FormaPagoSelectListener implements FormaPagoListModal.OnFormaPagoListener {

    public final AgregarVenta this$0;

    public FormaPagoSelectListener(AgregarVenta this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void editFormaPago(FormaPago formaPago) {
        FormaPago formaPago2 = (FormaPago) this.this$0.txtFormaPago.getTag();
        // An edit only matters when it is for the payment method currently selected, matched by
        // id.
        if (formaPago2 != null && formaPago2.getId() == formaPago.getId()) {
            // A null name means the method was removed, so the selection is cleared.
            if (formaPago.getNombre() == null) {
                this.this$0.txtFormaPago.setText("");
                this.this$0.txtFormaPago.setTag(null);
                return;
            }
            this.this$0.txtFormaPago.setText(formaPago.getNombre());
            this.this$0.txtFormaPago.setTag(formaPago);
        }
    }

    @Override
    public void selectFormaPago(FormaPago formaPago) {
        this.this$0.txtFormaPago.setText(formaPago.getNombre());
        this.this$0.txtFormaPago.setTag(formaPago);
    }
}
