/*
 * Reacts to newlines found in the product search text; a trailing newline is treated as a request
 * to look up the product.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.widget.AutoCompleteTextView;

import com.solsavel.minegocio.adapter.AdapterAutoComplete;

class SaltoLineaSearchListener implements AdapterAutoComplete.DetectSaltoLinea {

    public final AgregarVenta venta;

    public SaltoLineaSearchListener(AgregarVenta venta) {
        this.venta = venta;
    }

    @Override
    public void onDetectSaltoLinea(String str) {
        // A trailing newline starts a product lookup task; a newline anywhere else is stripped and
        // the field text rewritten without it.
        if (str.endsWith("\n")) {
            this.venta.new RequestProductBD(null).execute(new Void[0]);
        } else {
            AutoCompleteTextView autoCompleteTextView = this.venta.autoCompleteProducto;
            autoCompleteTextView.setText(autoCompleteTextView.getText().toString().replaceAll("\n", ""));
        }
    }
}
