/*
 * Saves the preference for confirming clients without registration whenever a checkbox changes,
 * storing the inverse of its checked state.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.widget.CompoundButton;

import com.solsavel.minegocio.util.AppConfig;

class ConfirmarClienteCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final AgregarVenta venta;

    public ConfirmarClienteCheckListener(AgregarVenta venta) {
        this.venta = venta;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checked means stop confirming, so true is saved as false and false as true.
        AppConfig.setConfirmarClienteSinRegistro(this.venta.getActivity(), !isChecked);
    }
}
