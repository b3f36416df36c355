/*
 * Lists services with name, cost, price and description in item_servicios rows. The caller sets
 * items, formato and simboloMoneda before the list draws.
 */
package com.solsavel.minegocio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.List;

import unnamed.ViewHelper;

public class AdapterListServicios extends BaseAdapter {
    public List<Servicio> items;
    public FormatoDecimal formato;
    public String simboloMoneda;

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        if (v == null) {
            // Inflated only when there is no recycled row to reuse.
            v = ViewHelper.inflateView(parent,R.layout.item_servicios,parent,false);
        }

        Servicio s = items.get(pos);

        ((TextView)v.findViewById(R.id.tv_nombre_item)).setText(s.getNombre());
        // setTextAndFindView gets the currency symbol and the formatted cost for tv_costo, and its
        // result is used as the tv_precio view. The next call does the same with the price and
        // yields the tv_descripcion view, which shows the general no-description text when the
        // description is blank.
        TextView tvPrecio = (TextView) ViewHelper.setTextAndFindView(simboloMoneda, formato.format.format(s.getCosto()),
                ((TextView)v.findViewById(R.id.tv_costo)), v, R.id.tv_precio);
        ((TextView) ViewHelper.setTextAndFindView(simboloMoneda, formato.format.format(s.getPrecio()), tvPrecio, v, R.id.tv_descripcion))
                .setText(ValidarInput.isBlank(s.getDescripcion()) ? parent.getContext().getString(R.string.general_no_descripcion) : s.getDescripcion());

        return v;
    }
}
