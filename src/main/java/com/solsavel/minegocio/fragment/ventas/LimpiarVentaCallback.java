/*
 * Clears the sale form through AgregarVenta.limpiarVenta once the Mensaje prompt it is attached to
 * is acknowledged.
 */
package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.util.Mensaje;

class LimpiarVentaCallback implements Mensaje.TaskPostMsj {
    public final AgregarVenta venta;

    public LimpiarVentaCallback(AgregarVenta venta) {
        this.venta = venta;
    }

    @Override
    public final void postMsj() {
        venta.limpiarVenta();
    }
}
