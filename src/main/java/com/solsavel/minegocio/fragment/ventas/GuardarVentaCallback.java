/*
 * Message-dialog callback that passes the dialog's boolean result straight to guardarVenta on the
 * sale fragment, so that call runs only once the dialog is answered.
 */
package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.util.Mensaje;

class GuardarVentaCallback implements Mensaje.TaskPostMsjResultBoolean {

    public final AgregarVenta venta;

    public GuardarVentaCallback(AgregarVenta venta) {
        this.venta = venta;
    }

    @Override
    public void postMsjResult(boolean isChecked) {
        this.venta.guardarVenta(isChecked);
    }
}
