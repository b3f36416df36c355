package com.solsavel.minegocio.fragment.ventas;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Recalculates the balance shown while the linked field is being edited.
 */
class SaldoTextWatcher implements TextWatcher {

    public final AgregarVenta this$0;

    public SaldoTextWatcher(AgregarVenta this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Skipped until a total exists. The balance is passed through float before formatting.
        if (this.this$0.total != null) {
            this.this$0.txtSaldo.setText(this.this$0.formatoMoneda.format.format((double) this.this$0.calcularSaldo().floatValue()));
        }
    }
}
