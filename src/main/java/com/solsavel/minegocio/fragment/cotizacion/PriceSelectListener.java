/*
 * Handles a pick from a price list. The clicked row index selects from prices, so their order must
 * match the list rows. The chosen value is written into input with owner's quantity formatter, and
 * then the dialog is dismissed.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class PriceSelectListener implements AdapterView.OnItemClickListener {
    public final AddCotizacion owner;
    public final EditText input;
    public final Double[] prices;
    public final AlertDialog dialog;

    public PriceSelectListener(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion owner, EditText input, Double[] prices, AlertDialog dialog) {
        this.owner = owner;
        this.input = input;
        this.prices = prices;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Each entry must be non-null, because the cast unboxes it and a null throws
        // NullPointerException.
        input.setText(owner.formatoCantidad.format.format((double) prices[i]));
        dialog.dismiss();
    }
}
