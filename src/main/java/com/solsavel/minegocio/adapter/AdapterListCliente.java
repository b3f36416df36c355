/*
 * Lists clients with row_cliente and filters them by name or alias. allItems holds the full list
 * and items holds the subset on screen. Both are assigned directly by the caller, because the
 * class has no setter. getFilter creates a single Filtro on first use; its performFiltering builds
 * a new list from allItems, and publishResults installs that list as items. Phone, email and
 * address views are hidden when their values are empty.
 */
package com.solsavel.minegocio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Cliente;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewHelper;

public class AdapterListCliente extends BaseAdapter implements Filterable {

    public Filtro filter;
    public List items;
    /**
     * Source for every filter pass. It must be set before filtering with a non-blank constraint,
     * which iterates it without a null check.
     */
    public List allItems;

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // One Filtro is created on first request and reused afterwards.
        if(filter == null)
            filter = new Filtro();
        return filter;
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

        if (convertView == null)
            convertView = ViewHelper.inflateView(parent, R.layout.row_cliente, parent, false);

        // Phone, email and alias must be non-null, since equals is called on them directly. Only
        // the address is checked for null.
        Cliente row = (Cliente) items.get(position);

        if (row.getTelefono().equals("")) {
            convertView.findViewById(R.id.row_cliente_telefono).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.row_cliente_telefono).setVisibility(View.VISIBLE);
        }

        if (row.getCorreo().equals("")) {
            convertView.findViewById(R.id.row_cliente_email).setVisibility(View.GONE);
        }
        else {
            convertView.findViewById(R.id.row_cliente_email).setVisibility(View.VISIBLE);
        }

        if (row.getDireccion() != null && !row.getDireccion().equals("")) {
            convertView.findViewById(R.id.row_cliente_direccion).setVisibility(View.VISIBLE);
        }
        else {
            convertView.findViewById(R.id.row_cliente_direccion).setVisibility(View.GONE);
        }

        ((TextView) convertView.findViewById(R.id.row_cliente_nombre)).setText(row.getNombre());

        ((TextView) convertView.findViewById(R.id.row_cliente_alias)).setText(row.getAlias().equals("") ? parent.getContext().getString(R.string.alias).toUpperCase() : row.getAlias());

        return convertView;
    }


    /**
     * Inner, not static, so it reads allItems and replaces items on the enclosing adapter.
     */
    public class Filtro extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            FilterResults results=new FilterResults();

            // The constraint must be non-null. An empty constraint or one made only of spaces
            // restores the full list.
            if(constraint.toString().replaceAll(" ", "").length() == 0) {
                results.values= allItems;
                results.count= allItems != null ? allItems.size() : 0;
            }
            else {
                // Case-insensitive substring match on name or alias, with the constraint kept as
                // typed. "ana" matches the name "MARIANA" or the alias "Ana", while " ana" with a
                // leading space needs that space in the text.
                List fItems = new ArrayList<>();
                for(Cliente row: (List<Cliente>) allItems) {
                    if(row.getNombre().toUpperCase().contains(constraint.toString().toUpperCase()) || row.getAlias().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        fItems.add(row);
                    }
                }
                results.values=fItems;
                results.count=fItems.size();
            }
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // With no match, items becomes the empty result and the adapter is only invalidated.
            items = (List) results.values;
            // When there are results, items now refers to the new list, and every row is redrawn
            // from it.
            if(results.count>0) {
                notifyDataSetChanged();
            }
            else {
                notifyDataSetInvalidated();
            }
        }
    }
}
