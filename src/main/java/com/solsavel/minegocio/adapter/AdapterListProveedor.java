/*
 * Lists suppliers in a filterable list, one item_clientes row per supplier. items is what the list
 * shows and allProveedores is the full set the filter searches; both are public fields the caller
 * fills, and allProveedores must be non-null before a non-blank search runs. Filtro builds the
 * matches in performFiltering and publishResults swaps them into items. After a search the list
 * shows only matches until a blank query brings back the full set.
 */
package com.solsavel.minegocio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Proveedor;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewHelper;

public class AdapterListProveedor extends BaseAdapter implements Filterable {
    /**
     * Created on first use by getFilter and reused for every later search.
     */
    public Filtro filter;
    public List<Proveedor> items, allProveedores;

    @Override
    public int getCount() {
        // A null list counts as empty, so the list draws no rows instead of failing.
        return items != null ? items.size() : 0;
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
            // Inflated only when no recycled row is passed in; a recycled row keeps its old
            // values, so every field below is set again on each call.
            v = ViewHelper.inflateView(parent,R.layout.item_clientes,parent,false);
        }

        Proveedor p = (Proveedor) items.get(pos);

        ((TextView)v.findViewById(R.id.tv_contacto)).setText(p.getContacto());
        ((TextView)v.findViewById(R.id.tv_empresa)).setText(p.getEmpresa().equals("") ? parent.getContext().getString(R.string.general_sin_empresa).toUpperCase() : p.getEmpresa());

        // The phone icon hides only when both numbers are empty strings; either one set shows it.
        // Both branches set visibility because a recycled row may carry the other state.
        if(p.getTelefono1().equals("") && p.getTelefono2().equals("")){
            v.findViewById(R.id.iv_phone).setVisibility(View.GONE);
        } else v.findViewById(R.id.iv_phone).setVisibility(View.VISIBLE);

        if(p.getCorreo().equals("")){
            v.findViewById(R.id.iv_email).setVisibility(View.GONE); }
        else
            v.findViewById(R.id.iv_email).setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public Filter getFilter() {
        if(filter == null){
            filter = new Filtro();
        }
        return filter;
    }

    public class Filtro extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence filtro) {
            FilterResults results = new FilterResults();

            // Spaces are stripped only to decide whether the query is blank; the match below uses
            // the query as typed, spaces included.
            String aux = filtro.toString().replaceAll(" ","");

            if(aux.length() == 0){

                // A blank query hands back the allProveedores list object itself, so items and
                // allProveedores become the same list again.
                results.values = allProveedores;
                results.count = allProveedores != null ? allProveedores.size() : 0;

            } else {

                List<Proveedor> lista = new ArrayList<>();
                for (Proveedor p : allProveedores) {

                    // Case-insensitive substring match on contact or company, e.g. "ana" matches a
                    // contact named "Mariana" or a company "Banamex".
                    if(p.getContacto().toUpperCase().contains(filtro.toString().toUpperCase()) || p.getEmpresa().toUpperCase().contains(filtro.toString().toUpperCase())){
                        lista.add(p);
                    }
                }

                results.values = lista;
                results.count = lista.size();

            }

            return results;
        }

        @Override
        public void publishResults(CharSequence s, FilterResults results) {
            // With no matches, items becomes the empty result and the view is only invalidated.
            items = (List<Proveedor>) results.values;
            if(results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

}
