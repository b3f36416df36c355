/*
 * Backs an autocomplete field for suppliers: addSupplier grows the full list proveedorAll, Filtro
 * selects suppliers by contact name or company, and the published result becomes
 * proveedorVisibles, the only list the row methods read. Each row shows the contact, followed by
 * the company in parentheses when the company is not empty.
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
import com.solsavel.minegocio.modelo.Proveedor;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador para autollenar el autocomplete de los proveedores
 */
public class AdapterAutoCompleteProveedor extends BaseAdapter implements Filterable {
    public List<Proveedor> proveedorAll;
    public List<Proveedor> proveedorVisibles;
    public Filtro filter;


    /**
     * Only the full list grows; the new supplier shows up in proveedorVisibles after the next
     * filter run.
     */
    public void addSupplier(Proveedor proveedor) {
        if (proveedorAll == null)
            proveedorAll = new ArrayList<>();

        proveedorAll.add(proveedor);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if(proveedorVisibles != null) {
            count = proveedorVisibles.size();
        }

        return count;
    }

    @Override
    public Object getItem(int pos) {
        return proveedorVisibles.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_view_autocompletetext_proveedores, parent, false);
        }

        Proveedor miProveedor = proveedorVisibles.get(pos);

        // For contacto "Ana" and empresa "Tienda" the row reads "Ana(Tienda)"; with an empty
        // empresa it reads just "Ana".
        String nombre = miProveedor.getEmpresa().equals("") ? miProveedor.getContacto() : miProveedor.getContacto() + "(" + miProveedor.getEmpresa() + ")";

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

            // A null or all-spaces query counts as empty and publishes the whole list; an unset
            // proveedorAll gives count 0.
            String char1 = "";
            if(charSequence!= null)
                char1 = charSequence.toString().replaceAll(" ", "");

            FilterResults filterResults = new FilterResults();
            if(char1.length() == 0) {
                filterResults.values = proveedorAll;
                filterResults.count = proveedorAll == null ? 0 : proveedorAll.size();
            } else {
                List<Proveedor> lista = new ArrayList<>();
                for(Proveedor cliente : proveedorAll){
                    // Case is ignored in both tests, but they differ: the contact may contain the
                    // query anywhere while the company must start with it, so "tie" matches
                    // empresa "Tienda" but not "MiTienda".
                    if (cliente.getContacto().toUpperCase().contains(charSequence.toString().toUpperCase()) ||
                            cliente.getEmpresa().toUpperCase().startsWith(charSequence.toString().toUpperCase()))
                    lista.add(cliente);
                }

                filterResults.values = lista;
                filterResults.count = lista.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // With no matches the visible list keeps its previous contents and observers are only
            // told the data is invalid.
            if(filterResults.count > 0) {
                proveedorVisibles = (List<Proveedor>) filterResults.values;
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
