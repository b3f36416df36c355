package com.solsavel.minegocio.fragment.ventas;

import android.content.DialogInterface;

/**
 * Goes on to payment with the balance captured when the dialog was built.
 */
class ContinuarPagoListener implements DialogInterface.OnClickListener {

    public final AgregarVenta this$0;
    public final float val$saldo;

    public ContinuarPagoListener(AgregarVenta this$0, float val$saldo) {
        this.this$0 = this$0;
        this.val$saldo = val$saldo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.this$0.confirmarPago(this.val$saldo);
    }
}
