/*
 * Refreshes the shown balance on each text change of the watched field, using calcularSaldo on the
 * sale fragment.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.text.Editable;
import android.text.TextWatcher;

class SaldoTextWatcher implements TextWatcher {

    public final AgregarVenta venta;

    public SaldoTextWatcher(AgregarVenta venta) {
        this.venta = venta;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Does nothing until the sale total exists; the balance passes through float before
        // formatting, so it carries float precision.
        if (this.venta.total != null) {
            this.venta.txtSaldo.setText(this.venta.formatoMoneda.format.format((double) this.venta.calcularSaldo().floatValue()));
        }
    }
}
