/*
 * Backs a list of a product's sale prices, with one row per entry of valores. Each row shows a
 * 1-based price number and etiqueta joined to the formatted price. Item ids are positions, so they
 * change if the array order changes.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.R;

class PriceListAdapter extends android.widget.BaseAdapter {
    
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion;
    
    /**
     * Each element is unboxed in getView, so every entry must be non-null.
     */
    public final java.lang.Double[] valores;
    
    public final java.lang.String etiqueta;
    
    public PriceListAdapter(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion, java.lang.Double[] valores, java.lang.String etiqueta)     {
        this.cotizacion = cotizacion;
        this.valores = valores;
        this.etiqueta = etiqueta;
    }
    
    @java.lang.Override
    public final int getCount() {
        return valores.length;
    }
    
    @java.lang.Override
    public final java.lang.Object getItem(int position) {
        return valores[position];
    }
    
    @java.lang.Override
    public final long getItemId(int position) {
        return position;
    }
    
    @java.lang.Override
    public final android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        android.view.View view = convertView;
        if (view == null) {
            // A new row is inflated only when there is no view to reuse. Both texts are set on
            // every call, so reused rows never keep old values.
            view = unnamed.ViewHelper.inflateView(parent, R.layout.list_venta_dialog, parent, false);
        }
        android.widget.TextView textIndex = (android.widget.TextView) view.findViewById(R.id.txtNum);
        textIndex.setText(cotizacion.getString(R.string.precioVenta) + " " + (position + 1));
        android.widget.TextView textValue = (android.widget.TextView) view.findViewById(R.id.txtPrice);
        unnamed.ViewHelper.setTextConcat(etiqueta, cotizacion.formatoPrecio.format.format((double) valores[position]), textValue);
        return view;
    }
}
