/*
 * Applies a price picked from a list dialog: the tapped row's index selects the price, which is
 * written into the target field before the dialog closes.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class PrecioItemClickListener implements AdapterView.OnItemClickListener {
    public final AgregarVenta venta;
    public final EditText campo;
    public final Double[] precios;
    public final AlertDialog dialogo;

    public PrecioItemClickListener(AgregarVenta venta, EditText campo, Double[] precios, AlertDialog dialogo) {
        this.venta = venta;
        this.campo = campo;
        this.precios = precios;
        this.dialogo = dialogo;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Index i lines up with PreciosAdapter's position over the same array; the price is
        // written with formatoCantidad, not the currency format.
        campo.setText(venta.formatoCantidad.format.format(precios[i].doubleValue()));
        dialogo.dismiss();
    }
}
