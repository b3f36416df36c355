/*
 * Recomputes a discounted price as the user types a percentage. The result is shown with a prefix
 * in txtTotal, and the numeric value is stored in that view's tag for later reading. Only
 * afterTextChanged does work.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

class DescuentoPorcentajeWatcher implements TextWatcher {

    public final EditText editText;
    public final float precioTemp;
    public final String prefijo;
    public final TextView txtTotal;
    public final AgregarVenta venta;

    public DescuentoPorcentajeWatcher(final AgregarVenta venta, final EditText editText, final float precioTemp, final TextView txtTotal, final String prefijo) {
        this.venta = venta;
        this.editText = editText;
        this.precioTemp = precioTemp;
        this.txtTotal = txtTotal;
        this.prefijo = prefijo;
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        try {
            float porcentaje;
            // Values above 100 are clamped and the field rewritten. That setText triggers this
            // watcher again, which then parses 100 and does not clamp. Negative values are not
            // clamped.
            if ((porcentaje = Float.parseFloat(editable.toString())) > 100.0f) {
                this.editText.setText("100");
                porcentaje = 100.0f;
            }
            // Example: 15 percent on 200 gives (1 - 0.15) * 200 = 170.
            final float precioConDescuento = (1.0f - porcentaje / 100.0f) * this.precioTemp;
            final Float value = precioConDescuento;
            this.txtTotal.setText(this.prefijo + this.venta.formatoMoneda.format.format(precioConDescuento));
            this.txtTotal.setTag(value);
        }
        catch (Exception ex) {
            // Empty or non-numeric text ends up here; clearing the tag lets readers tell that no
            // valid price exists.
            this.txtTotal.setText(this.prefijo + "...");
            this.txtTotal.setTag(null);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }
}
