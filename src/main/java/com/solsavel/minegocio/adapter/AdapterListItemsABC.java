/*
 * Feeds ABC classification rows to a BaseAdapter list, coloring each row by its class and showing
 * its value and percentage with the shared DecimalFormat. Both fields are public and not assigned
 * here, so they must be set before the list is shown.
 */
package com.solsavel.minegocio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.ItemGraficoABC;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class AdapterListItemsABC extends BaseAdapter {
    public DecimalFormat decimalFormat;
    public ArrayList items;

    @Override
    public int getCount() {
        if (items != null) return items.size();
        else return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        NumberFormat d = decimalFormat;

        // A row is inflated only when no recycled view is passed in. The child views are looked up
        // again on every call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_abc_activity, parent, false);
        }

        ItemGraficoABC item = (ItemGraficoABC) items.get(position);

        // Class A is orange, B is yellow, and any other class string, such as C, gets red. The
        // color is set on every call, so a recycled row never keeps the previous item's color.
        if (item.getClase().equals("A")) {
            rowView.setBackgroundColor(parent.getContext().getColor(R.color.lightOrange));
        } else if (item.getClase().equals("B")) {
            rowView.setBackgroundColor(parent.getContext().getColor(R.color.lightYellow));
        } else {
            rowView.setBackgroundColor(parent.getContext().getColor(R.color.lightRed));
        }

        ((TextView) rowView.findViewById(R.id.item_list_abc_activity_name)).setText(item.getNombre());

        ((TextView) rowView.findViewById(R.id.item_list_abc_activity_cantidad)).setText(d.format(item.getValor()));
        ((TextView) rowView.findViewById(R.id.item_list_abc_activity_cantidad_porcentaje)).setText(d.format(item.getPorValor()));

        return rowView;
    }
}
