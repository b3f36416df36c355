package com.solsavel.minegocio.fragment.ventas;

import android.widget.CompoundButton;

import com.solsavel.minegocio.util.AppConfig;

/**
 * The preference is stored inverted: a checked box turns off later confirmation for clients that
 * aren't registered.
 */
class ConfirmarClienteCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final AgregarVenta this$0;

    public ConfirmarClienteCheckListener(AgregarVenta this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AppConfig.setConfirmarClienteSinRegistro(this.this$0.getActivity(), !isChecked);
    }
}
