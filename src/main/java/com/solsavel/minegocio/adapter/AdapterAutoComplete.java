/*
 * Backs an autocomplete field for products: the caller fills listaItems, Filtro builds a matching
 * subset off the UI thread, and publishResults swaps it into listaVisibleItems, the only list that
 * getCount, getItem and getView read. Each row shows the product's name, key, stored image if one
 * loads, and a stock icon; price and quantity appear only when the adapter was built with
 * mostrar_precios. Typed text containing a line break is also reported to an optional
 * DetectSaltoLinea listener.
 */
package com.solsavel.minegocio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ToolsImage;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewHelper;

/**
 * Adaptador de autocompletado de los productos
 */
public class AdapterAutoComplete extends BaseAdapter implements Filterable {

    /**
     * Receives the whole typed text whenever it contains a line break, not only the part before
     * the break.
     */
    public interface DetectSaltoLinea{
        void onDetectSaltoLinea(String newText);
    }

    public FormatoDecimal formatoDecimal;
    public String currencyFormat;
    public final boolean mostrar_precios;
    public List<Producto> listaItems;
    /**
     * Set by publishResults only when a filter run finds at least one match; until then getCount
     * reports 0.
     */
    public List<Producto> listaVisibleItems;
    public Filtro filter;
    public DetectSaltoLinea detectSaltoLinea;

    public AdapterAutoComplete(boolean mostrar_precios, String currencyFormat, FormatoDecimal formatoDecimal) {
        this.mostrar_precios = mostrar_precios;
        this.currencyFormat = currencyFormat;
        this.formatoDecimal = formatoDecimal;
    }

    /**
     * Leaves currencyFormat and formatoDecimal null, which works only because mostrar_precios is
     * false and getView then never formats prices.
     */
    public AdapterAutoComplete() {
        mostrar_precios = false;
    }

    @Override
    public int getCount() {
        int count = 0;
        if(listaVisibleItems != null) {
            count = listaVisibleItems.size();
        }

        return count;
    }

    @Override
    public Object getItem(int pos) {
        return listaVisibleItems.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_view_autocompletetext, parent, false);
        }

        Producto miProducto = listaVisibleItems.get(pos);

        TextView nombre = convertView.findViewById(R.id.tv_nombre_productos);
        ImageView imagen = convertView.findViewById(com.github.sundeepk.compactcalendarview.R.id.image);

        Bitmap bitmap = ToolsImage.loadImage(parent.getContext(), "items", miProducto.getUrlEncodedKey());
        // A missing bitmap clears and hides the image so a recycled row does not keep the previous
        // product's picture.
        if (bitmap == null) {
            imagen.setImageBitmap(null);
            imagen.setVisibility(View.GONE);
        }
        else {
            imagen.setImageBitmap(bitmap);
            imagen.setVisibility(View.VISIBLE);
        }

        nombre.setText(miProducto.getNombre());

        TextView keyId = convertView.findViewById(R.id.tv_key_productos);
        keyId.setText(miProducto.getKey());

        ImageView bajoStok = convertView.findViewById(R.id.iv_productos);
        // Stock above the reserve shows a check; otherwise a cross, error-colored when nothing is
        // left and warning-colored when some remains. For example cantidad 5 with reserva 2 gives
        // the check, 2 with 5 the warning cross, and 0 the error cross.
        if (miProducto.getCantidad() > miProducto.getReserva()) {
            bajoStok.setImageResource(R.drawable.check_circle);
            bajoStok.setColorFilter(parent.getContext().getColor(R.color.colorAcento));
        }
        else {
            if (miProducto.getCantidad() <= 0.0f) {
                bajoStok.setImageResource(R.drawable.cancel);
                bajoStok.setColorFilter(parent.getContext().getColor(R.color.colorError));
            }
            else {
                bajoStok.setImageResource(R.drawable.cancel);
                bajoStok.setColorFilter(parent.getContext().getColor(R.color.colorWarningText));
            }
        }

        if (mostrar_precios) {
            TextView precio = convertView.findViewById(R.id.tv_precio_productos);
            precio.setText(currencyFormat + formatoDecimal.format.format(miProducto.getPVenta()));

            TextView stock = convertView.findViewById(R.id.tv_info_stock);
            ViewHelper.setTextConcat("#", formatoDecimal.format.format(miProducto.getCantidad()), stock);
        }
        else {
            // INVISIBLE keeps the space the views take; they are never made visible again, which
            // stays consistent because mostrar_precios is final for the adapter's lifetime.
            convertView.findViewById(R.id.tv_precio_productos).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.tv_info_stock).setVisibility(View.INVISIBLE);
        }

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

            // Spaces are removed only to decide whether the query is empty; matching below uses
            // the text as typed, spaces included. A null query counts as empty and yields every
            // item.
            String char1 = "";
            if(charSequence != null)
                char1 = charSequence.toString().replaceAll(" ", "");

            FilterResults filterResults = new FilterResults();
            if(char1.length() == 0) {
                filterResults.values = listaItems;
                filterResults.count = listaItems == null ? 0 : listaItems.size();
            } else {
                List<Producto> lista = new ArrayList<>();
                for(Producto producto : listaItems){
                    // Names are compared as stored against the upper-cased query, while keys must
                    // start with it; for query "ab", name "JABON" or key "AB12" matches, but a
                    // lower-case name "jabon" does not.
                    if(producto.getNombre().contains(charSequence.toString().toUpperCase()) || producto.getKey().startsWith(charSequence.toString().toUpperCase())) {
                        lista.add(producto);
                    }
                }

                filterResults.values = lista;
                filterResults.count = lista.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (detectSaltoLinea != null && charSequence != null && charSequence.toString().contains("\n")) {
                detectSaltoLinea.onDetectSaltoLinea(charSequence.toString());
            }
            // With zero matches listaVisibleItems keeps its previous contents and observers are
            // only told the data is invalid.
            if(filterResults.count > 0) {
                listaVisibleItems = (List<Producto>) filterResults.values;
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
