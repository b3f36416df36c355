/*
 * Dialog button handler that resumes payment confirmation on the sale fragment with a stored
 * balance.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.content.DialogInterface;

class ContinuarPagoListener implements DialogInterface.OnClickListener {

    public final AgregarVenta venta;
    /**
     * Fixed at construction, so balance edits made while the dialog is open are not seen.
     */
    public final float saldo;

    public ContinuarPagoListener(AgregarVenta venta, float saldo) {
        this.venta = venta;
        this.saldo = saldo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.venta.confirmarPago(this.saldo);
    }
}
