package com.solsavel.minegocio.fragment.ventas;

import android.widget.AutoCompleteTextView;

import com.solsavel.minegocio.adapter.AdapterAutoComplete;

class SaltoLineaSearchListener implements AdapterAutoComplete.DetectSaltoLinea {

    public final AgregarVenta this$0;

    public SaltoLineaSearchListener(AgregarVenta this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onDetectSaltoLinea(String str) {
        if (str.endsWith("\n")) {
            // The newline at the end acts as Enter, so the product lookup starts without a
            // separate search button.
            this.this$0.new RequestProductBD(null).execute(new Void[0]);
        } else {
            AutoCompleteTextView autoCompleteTextView = this.this$0.autoCompleteProducto;
            autoCompleteTextView.setText(autoCompleteTextView.getText().toString().replaceAll("\n", ""));
        }
    }
}
