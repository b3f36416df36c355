package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.modal.EtiquetaModal;

/**
 * Keeps the tag field in step with the label list.
 */
class EtiquetaSelectListener implements EtiquetaModal.OnEtiquetaListener {

    public final AgregarVenta this$0;

    public EtiquetaSelectListener(AgregarVenta this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void selectEtiqueta(String etiqueta) {
        this.this$0.txtEtiqueta.setText(etiqueta);
    }

    @Override
    public void editEtiqueta(String nombreAnterior, String etiqueta) {
        // Only a rename of the label currently shown changes the field. A null new name means the
        // label was deleted, so the field is cleared.
        if (this.this$0.txtEtiqueta.getText().toString().equals(nombreAnterior) && etiqueta != null) {
            this.this$0.txtEtiqueta.setText(etiqueta);
        } else if (this.this$0.txtEtiqueta.getText().toString().equals(nombreAnterior) && etiqueta == null) {
            this.this$0.txtEtiqueta.setText("");
        }
    }
}
