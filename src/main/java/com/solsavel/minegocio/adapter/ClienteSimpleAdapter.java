/*
 * A filterable list of people with a sale or purchase count, using one row layout for three model
 * types: ClienteVenta, ClienteVentaPorCobrar and ProveedorCompraPagar. The constructor keeps the
 * given list as both items and allItems. Filtering always searches allItems, and publishResults
 * replaces only items, so allItems stays the full set. Both getView and the filter choose their
 * handling with instanceof, so items of any other type are left unbound in their row and never
 * match a non-blank search.
 */
package com.solsavel.minegocio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.ClienteVenta;
import com.solsavel.minegocio.modelo.ClienteVentaPorCobrar;
import com.solsavel.minegocio.modelo.ProveedorCompraPagar;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewHelper;

/**
 * E is unchecked; rows are filled only for the three types tested in getView.
 */
public class ClienteSimpleAdapter<E> extends BaseAdapter implements Filterable {
    /**
     * The same list object the adapter was built with; filtering builds new lists and never
     * changes it, so it keeps the full set.
     */
    public final List<E> allItems;
    public Filtro filter;
    public List<E> items;

    public ClienteSimpleAdapter(List<E> it) {
        items = it;
        allItems = it;
    }

    @Override
    public int getCount() {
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
            // Inflated only when there is no recycled row to reuse.
            v = ViewHelper.inflateView(parent,R.layout.item_clientes_simple,parent,false);
        }

        if(items.get(pos) instanceof ClienteVenta){

            ClienteVenta p = (ClienteVenta) items.get(pos);

            String nombre = p.nombre, alias = p.alias;

            ((TextView)v.findViewById(R.id.tv_nombre)).setText(nombre);

            // Client id 0 is labelled as the general client whatever its alias; otherwise an empty
            // alias shows the no-alias text. alias must be non-null for that check.
            if(p.idCliente == 0){
                ((TextView)v.findViewById(R.id.tv_alias)).setText(R.string.general_cliente_general);
            } else if(!alias.equals("")) {
                ((TextView)v.findViewById(R.id.tv_alias)).setText(alias);
            } else {
                ((TextView)v.findViewById(R.id.tv_alias)).setText(R.string.general_sin_alias);
            }

            // setTextConcat is given "#" and the sale count for tv_num_ventas.
            ViewHelper.setTextConcat("#", String.valueOf(p.numVentas),((TextView)v.findViewById(R.id.tv_num_ventas)));

        } else if(items.get(pos) instanceof ClienteVentaPorCobrar){

            // Bound exactly like ClienteVenta: same general-client rule for id 0, same alias
            // fallback and same count.
            ClienteVentaPorCobrar p = (ClienteVentaPorCobrar) items.get(pos);

            String nombre = p.nombre, alias = p.alias;

            ((TextView)v.findViewById(R.id.tv_nombre)).setText(nombre);

            if(p.idCliente == 0){
                ((TextView)v.findViewById(R.id.tv_alias)).setText(R.string.general_cliente_general);
            } else if(!alias.equals("")) {
                ((TextView)v.findViewById(R.id.tv_alias)).setText(alias);
            } else {
                ((TextView)v.findViewById(R.id.tv_alias)).setText(R.string.general_sin_alias);
            }

            ViewHelper.setTextConcat("#", String.valueOf(p.numVentas),((TextView)v.findViewById(R.id.tv_num_ventas)));

        } else if(items.get(pos) instanceof ProveedorCompraPagar){
            ProveedorCompraPagar p = (ProveedorCompraPagar) items.get(pos);

            String nombre = p.nombre, alias = p.alias;
            ((TextView)v.findViewById(R.id.tv_nombre)).setText(nombre);

            // Suppliers have no general-client case; an empty alias shows the no-company text, as
            // in the supplier list.
            if(alias.equals(""))
                ((TextView)v.findViewById(R.id.tv_alias)).setText(R.string.general_sin_empresa);
            else
                ((TextView)v.findViewById(R.id.tv_alias)).setText(alias);

            ViewHelper.setTextConcat("#", String.valueOf(p.numVentas),((TextView)v.findViewById(R.id.tv_num_ventas)));
        }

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
            // Always searches the full list, so each query starts from every item, not from the
            // last result.
            List<E> allClientes = allItems;
            FilterResults results = new FilterResults();

            // Spaces are stripped only for the blank check; the matching below uses the query as
            // typed.
            String aux = filtro.toString().replaceAll(" ","");

            if(aux.length() == 0){

                // A blank query returns allItems itself, so items becomes the original list object
                // again.
                results.values = allClientes;
                results.count = allClientes != null ? allClientes.size() : 0;

            } else {

                List<E> lista = new ArrayList<>();

                // Iterated as Object and cast back to E when added; the cast is unchecked.
                for (Object o : allClientes) {

                    if(o instanceof ClienteVenta){

                        ClienteVenta cliente = (ClienteVenta) o;

                        // Case-insensitive substring match on nombre or alias, e.g. "lu" matches
                        // the name "Luis" or the alias "Salud". The same rule is used for the
                        // other two types below.
                        if(cliente.nombre.toUpperCase().contains(filtro.toString().toUpperCase()) || cliente.alias.toUpperCase().contains(filtro.toString().toUpperCase())){
                            lista.add((E) o);
                        }

                    } else if(o instanceof ClienteVentaPorCobrar){

                        ClienteVentaPorCobrar cliente = (ClienteVentaPorCobrar) o;

                        if(cliente.nombre.toUpperCase().contains(filtro.toString().toUpperCase()) || cliente.alias.toUpperCase().contains(filtro.toString().toUpperCase()))
                            lista.add((E) o);

                    } else if(o instanceof ProveedorCompraPagar){

                        ProveedorCompraPagar proveedor = (ProveedorCompraPagar) o;

                        if(proveedor.nombre.toUpperCase().contains(filtro.toString().toUpperCase()) || proveedor.alias.toUpperCase().contains(filtro.toString().toUpperCase()))
                            lista.add((E) o);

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
            items = (List<E>) results.values;
            // Any match count above zero refreshes the rows.
            if(results.count > 0) {
                notifyDataSetChanged();
            }  else {
                notifyDataSetInvalidated();
            }
        }

    }
}
