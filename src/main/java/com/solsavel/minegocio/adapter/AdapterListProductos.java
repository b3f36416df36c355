/*
 * Backs a filterable product list: allItems holds the full data and displayedItems the subset now
 * shown, and every count and lookup reads displayedItems. updateItems points both at the same
 * list, which clears any active filter. Filtro builds a new subset from allItems, and
 * publishResults swaps it into displayedItems before notifying the view. getView reuses rows
 * through a ViewHolder kept in the view tag and fills code, name, figures, image and a stock
 * status icon.
 */
package com.solsavel.minegocio.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ToolsImage;

import java.util.ArrayList;
import java.util.List;

public class AdapterListProductos extends BaseAdapter implements Filterable {

    /**
     * Either the same list object as allItems (after updateItems or an empty query) or a new list
     * built by Filtro.
     */
    public List displayedItems;
    public List allItems;
    public final FormatoDecimal formatoDecimal;
    public final String currencySymbol;
    public Filtro filtro;
    public final LayoutInflater inflater;

    public AdapterListProductos(FragmentActivity context, int formatType) {
        this.formatoDecimal = new FormatoDecimal(formatType);
        float density = context.getResources().getDisplayMetrics().density;
        this.inflater = LayoutInflater.from(context);
        this.currencySymbol = AppConfig.getSimboloMoneda(context);
    }

    /**
     * Until this is first called both lists are null and getCount returns 0.
     */
    public void updateItems(List data) {
        allItems = data;
        displayedItems = allItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (displayedItems != null) return displayedItems.size();
        else return 0;
    }

    @Override
    public Object getItem(int position) {
        return displayedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so every query goes through the same Filtro instance.
        if (filtro == null) {
            filtro = new Filtro();
        }
        return filtro;
    }

    public static class ViewHolder {
        public TextView codeText;
        public TextView nameText;
        public TextView priceText;
        public TextView stockText;
        public ImageView productImage;
        public ImageView statusIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;

        // Views are looked up only when a row is inflated, and recycled rows get the holder back
        // from their tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_productos, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.textViewProductosNombre);
            holder.stockText = (TextView) view.findViewById(R.id.textViewProductosStock);
            holder.priceText = (TextView) view.findViewById(R.id.textViewProductosPrecio);
            holder.codeText = (TextView) view.findViewById(R.id.textViewProductosKey);
            holder.productImage = (ImageView) view.findViewById(R.id.imageProductos);
            holder.statusIcon = (ImageView) view.findViewById(R.id.imageIconoInventario);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Producto producto = (Producto) displayedItems.get(position);
        holder.codeText.setText(producto.getKey());
        holder.nameText.setText(producto.getNombre());
        // Size is reset on each call since rows are recycled. Unit 1 is dip: over 45 characters
        // uses 12dip, 36 to 45 uses 13dip, otherwise 15dip.
        if (producto.getNombre().length() > 45) {
            holder.nameText.setTextSize(1, 12.0f);
        } else if (producto.getNombre().length() > 35) {
            holder.nameText.setTextSize(1, 13.0f);
        } else {
            holder.nameText.setTextSize(1, 15.0f);
        }
        // As wired here, priceText receives the stock quantity and stockText the currency symbol
        // followed by the sale price.
        holder.priceText.setText(formatoDecimal.format.format(producto.getCantidad()));
        holder.stockText.setText(currencySymbol + formatoDecimal.format.format(producto.getPVenta()));
        // Falls back to the placeholder when no image loads, so a recycled row never shows the
        // previous product's picture.
        Bitmap bitmap = ToolsImage.loadImage(parent.getContext(), "items", producto.getUrlEncodedKey());
        if (bitmap != null) {
            holder.productImage.setImageBitmap(bitmap);
        } else {
            holder.productImage.setImageResource(R.mipmap.img_none_producto);
        }
        ImageView imageInventory = holder.statusIcon;
        // Order matters. Quantity above the reserve is tested first, then zero or negative
        // quantity, and anything above zero up to the reserve gets the light blue tint. With
        // reserve 5, quantity 8 is green, 0 uses colorVerdeInventario and 3 is light blue; with
        // reserve -1, quantity 0 is green because the first test wins.
        if (producto.getCantidad() > producto.getReserva()) {
            imageInventory.setImageResource(R.mipmap.ic_inventory_green);
            imageInventory.setColorFilter(parent.getContext().getColor(R.color.darkGreen));
        } else if (producto.getCantidad() <= 0) {
            imageInventory.setImageResource(R.drawable.ic_inventory);
            imageInventory.setColorFilter(parent.getContext().getColor(R.color.colorVerdeInventario));
        } else {
            imageInventory.setImageResource(R.drawable.ic_inventory);
            imageInventory.setColorFilter(parent.getContext().getColor(R.color.lightBlue));
        }

        return view;
    }

    public class Filtro extends Filter {

        /**
         * Filter runs this off the UI thread and passes the result to publishResults on the UI
         * thread.
         */
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A query of only spaces counts as empty and returns the full list with its size,
            // which is 0 when allItems is null.
            if (constraint.toString().replaceAll(" ", "").length() == 0) {
                filterResults.values = allItems;
                filterResults.count = allItems != null ? allItems.size() : 0;
            } else {
                ArrayList arrayList = new ArrayList();

                for (Producto producto : (List<Producto>) allItems) {

                    // The query is upper-cased, but names and keys are compared as stored: the
                    // name must contain the query anywhere, and the key must start with it. For
                    // query ab, key AB12 matches, while key XAB matches only if its name contains
                    // AB.
                    if(producto.getNombre().contains(constraint.toString().toUpperCase()) || producto.getKey().startsWith(constraint.toString().toUpperCase()))
                        arrayList.add(producto);
                }

                filterResults.values = arrayList;
                filterResults.count = arrayList.size();
            }

            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // An empty result invalidates the list instead of just notifying a change.
            // displayedItems still becomes the empty list, so getCount returns 0.
            displayedItems = (List) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
