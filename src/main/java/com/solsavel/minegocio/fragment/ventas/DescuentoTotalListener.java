/*
 * Forwards the discount confirmed in DescuentoTotalModal to AgregarVenta.alternarDescuentoTotal,
 * passing the Float unchanged.
 */
package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.modal.DescuentoTotalModal;

class DescuentoTotalListener implements DescuentoTotalModal.SetOnSuccesDescuento {
    public final AgregarVenta venta;

    public DescuentoTotalListener(AgregarVenta venta) {
        this.venta = venta;
    }

    @Override
    public final void onSuccesDescuento(Float descuento) {
        venta.alternarDescuentoTotal(descuento);
    }
}
