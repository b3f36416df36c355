package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.util.Mensaje;

/**
 * Passes the confirmation dialog's checkbox state on to guardarVenta.
 */
class GuardarVentaCallback implements Mensaje.TaskPostMsjResultBoolean {

    public final AgregarVenta this$0;

    public GuardarVentaCallback(AgregarVenta this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void postMsjResult(boolean isChecked) {
        this.this$0.guardarVenta(isChecked);
    }
}
