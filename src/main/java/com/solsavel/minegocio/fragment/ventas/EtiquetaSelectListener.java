/*
 * Keeps the sale's label field in line with the label modal. Selecting a label sets the field, and
 * an edit applies only when the field still shows the label's old name.
 */
package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.modal.EtiquetaModal;

class EtiquetaSelectListener implements EtiquetaModal.OnEtiquetaListener {

    public final AgregarVenta venta;

    public EtiquetaSelectListener(AgregarVenta venta) {
        this.venta = venta;
    }

    @Override
    public void selectEtiqueta(String etiqueta) {
        this.venta.txtEtiqueta.setText(etiqueta);
    }

    @Override
    public void editEtiqueta(String nombreAnterior, String etiqueta) {
        // A null new name is treated as removal and clears the field; edits to labels other than
        // the one shown are ignored.
        if (this.venta.txtEtiqueta.getText().toString().equals(nombreAnterior) && etiqueta != null) {
            this.venta.txtEtiqueta.setText(etiqueta);
        } else if (this.venta.txtEtiqueta.getText().toString().equals(nombreAnterior) && etiqueta == null) {
            this.venta.txtEtiqueta.setText("");
        }
    }
}
