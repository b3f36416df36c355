/*
 * Feeds a dialog list with one row per entry of a Double price array. Each row shows a numbered
 * group label and the price, formatted as currency after a fixed prefix. Row index, item and id
 * are all the array position, so a click listener can index the same array directly.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsavel.minegocio.R;

import unnamed.ViewHelper;

class PreciosAdapter extends BaseAdapter {
    public final AgregarVenta venta;
    public final Double[] precios;
    public final String etiqueta;

    public PreciosAdapter(AgregarVenta venta, Double[] precios, String etiqueta) {
        this.venta = venta;
        this.precios = precios;
        this.etiqueta = etiqueta;
    }

    @Override
    public final int getCount() {
        return precios.length;
    }

    @Override
    public final Object getItem(int position) {
        return precios[position];
    }

    @Override
    public final long getItemId(int position) {
        // The id is the array position, so two equal prices still get different ids.
        return position;
    }

    @Override
    public final View getView(int position, View vista, ViewGroup parent) {
        // A recycled row is reused; only a new row is inflated, and both labels are rewritten on
        // every call.
        if (vista == null)
            vista = ViewHelper.inflateView(parent, R.layout.list_venta_dialog, parent, false);

        TextView numero = vista.findViewById(R.id.txtNum);
        // Group numbers start at 1: position 0 shows the "grupo" text followed by " 1".
        ViewHelper.setConcat3(venta.getString(R.string.grupo), " ", String.valueOf(position + 1), numero);

        TextView precio = vista.findViewById(R.id.txtPrice);
        // The etiqueta prefix is joined to the price formatted with formatoMoneda, unlike the
        // quantity format used when a price is picked.
        ViewHelper.setTextConcat(etiqueta, venta.formatoMoneda.format.format(precios[position].doubleValue()), precio);

        return vista;
    }
}
