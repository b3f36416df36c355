/*
 * Updates the sale's payment-method field from the payment-method modal, keeping the chosen
 * FormaPago object in the field's tag next to its displayed name.
 */
package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.modal.FormaPagoListModal;
import com.solsavel.minegocio.modelo.FormaPago;

class FormaPagoSelectListener implements FormaPagoListModal.OnFormaPagoListener {

    public final AgregarVenta venta;

    public FormaPagoSelectListener(AgregarVenta venta) {
        this.venta = venta;
    }

    @Override
    public void editFormaPago(FormaPago formaPago) {
        FormaPago formaPago2 = (FormaPago) this.venta.txtFormaPago.getTag();
        // An edit matters only for the method currently held in the tag, matched by id. A null
        // name is taken as deletion and clears both text and tag.
        if (formaPago2 != null && formaPago2.getId() == formaPago.getId()) {
            if (formaPago.getNombre() == null) {
                this.venta.txtFormaPago.setText("");
                this.venta.txtFormaPago.setTag(null);
                return;
            }
            this.venta.txtFormaPago.setText(formaPago.getNombre());
            this.venta.txtFormaPago.setTag(formaPago);
        }
    }

    @Override
    public void selectFormaPago(FormaPago formaPago) {
        // Selection overwrites text and tag regardless of what was chosen before.
        this.venta.txtFormaPago.setText(formaPago.getNombre());
        this.venta.txtFormaPago.setTag(formaPago);
    }
}
