/*
 * Backs an autocomplete field for customers: addClient grows the full list clientesAll, Filtro
 * picks customers whose name or alias contains the query, and the published result becomes
 * clientesVisibles, the only list the row methods read. Each row shows the name, followed by the
 * alias in parentheses when the alias is not empty.
 */
package com.solsavel.minegocio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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

/**
 * Adaptador para autollenar el autocomplete de los clientes
 */
public class AdapterAutoCompleteCliente extends BaseAdapter implements Filterable {
    public List<Cliente> clientesVisibles;
    public List<Cliente> clientesAll;
    public Filtro filter;

    /**
     * Creates the full list on first use. The visible list is not touched, so a new customer
     * appears in the dropdown only after the next filter run.
     */
    public void addClient(Cliente cliente) {
        if (clientesAll == null)
            clientesAll = new ArrayList<>();

        clientesAll.add(cliente);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if(clientesVisibles != null) {
            count = clientesVisibles.size();
        }

        return count;
    }

    @Override
    public Object getItem(int pos) {
        return clientesVisibles.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_view_autocompletetext_clientes, parent, false);
        }

        Cliente miCliente = clientesVisibles.get(pos);

        // For nombre "Ana" and alias "Anita" the row reads "Ana(Anita)"; with an empty alias it
        // reads just "Ana".
        String nombre = miCliente.getAlias().equals("") ? miCliente.getNombre() : miCliente.getNombre() + "(" + miCliente.getAlias() + ")";

        TextView viewNombre = convertView.findViewById(R.id.tv_cliente_auto);
        viewNombre.setText(nombre);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if(filter == null) {
            filter = new Filtro();
        }

        return filter;
    }

    public class Filtro extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // A null query returns empty results with count 0, so publishResults only invalidates
            // and the previous matches stay; an all-spaces query instead returns every customer.
            if (charSequence == null) {
                return filterResults;
            }
            String char1 = charSequence.toString().replaceAll(" ", "");
            if(char1.length() == 0) {
                filterResults.values = clientesAll;
                filterResults.count = clientesAll == null ? 0 : clientesAll.size();
            } else {
                List<Cliente> lista = new ArrayList<>();
                for(Cliente cliente : clientesAll){
                    // Both sides are upper-cased, so case is ignored; query "ani" finds alias
                    // "Anita".
                    if (cliente.getNombre().toUpperCase().contains(charSequence.toString().toUpperCase()) ||
                            cliente.getAlias().toUpperCase().contains(charSequence.toString().toUpperCase()))
                        lista.add(cliente);
                }

                filterResults.values = lista;
                filterResults.count = lista.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // An empty result leaves clientesVisibles unchanged and only invalidates the data.
            if(filterResults.count > 0) {
                clientesVisibles = (List<Cliente>) filterResults.values;
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
