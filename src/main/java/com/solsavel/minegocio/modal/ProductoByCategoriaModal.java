/*
 * Shows products grouped by category in an expandable list and reports the one tapped.
 * setCategorias stores the groups. showForSelection stores the listener, refreshes the adapter and
 * shows the dialog. A child tap closes the dialog and passes that product on. The inner adapter
 * reads the categorias field directly, so an unset list shows no groups. findByKey and
 * findByNombre search the same groups without opening the dialog.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.List;

import unnamed.ViewHelper;

/**
 * Dialog that lists products grouped by category and hands the one tapped to the caller; the
 * single-choice sibling of ProductoByCategoriaMultipleModal. Each row shows name, key and sale
 * price, then the stock ("#") when priceVisible is set, else the purchase price.
 */
public class ProductoByCategoriaModal extends AlertDialog implements ExpandableListView.OnChildClickListener {

    public interface OnSelectProducto {
        void SetOnSelectProducto(Producto producto);
    }

    public final ExpandableListView listView;
    public final Adaptador adapter = new Adaptador();
    public final boolean priceVisible;
    public final String simboloMoneda;
    public final FormatoDecimal formatoDecimal;
    /**
     * Shared by the adapter and both lookups; null reads as no groups and makes both lookups
     * return null.
     */
    public List<ProductoByCategoria> categorias;
    public OnSelectProducto selectProducto;

    public ProductoByCategoriaModal(Context context, boolean priceVisible) {
        super(context);
        this.priceVisible = priceVisible;
        simboloMoneda = AppConfig.getSimboloMoneda(context);
        formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(context));
        listView = new ExpandableListView(context);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        setView(listView);
    }

    /**
     * Only the reference is stored, and the visible list refreshes when showForSelection calls
     * notifyDataSetChanged.
     */
    public final void setCategorias(List<ProductoByCategoria> categorias) {
        this.categorias = categorias;
    }

    public final void showForSelection(OnSelectProducto listener) {
        selectProducto = listener;
        adapter.notifyDataSetChanged();
        show();
    }

    /** First product whose key equals key, or null. */
    public final Producto findByKey(String key) {
        // Scans groups in list order and each group's products in order, so a key repeated across
        // categories returns the one in the earlier group. The match is exact and case-sensitive.
        if (categorias != null && key != null) {
            for (ProductoByCategoria categoria : categorias) {
                for (Producto producto : (List<Producto>) categoria.productos) {
                    if (key.equals(producto.getKey())) return producto;
                }
            }
        }
        return null;
    }

    /** First product whose name equals nombre, or null. */
    public final Producto findByNombre(String nombre) {
        // Uses the same exact, case-sensitive scan as findByKey, so names that differ only in case
        // or surrounding spaces don't match.
        if (categorias != null && nombre != null) {
            for (ProductoByCategoria categoria : categorias) {
                for (Producto producto : (List<Producto>) categoria.productos) {
                    if (nombre.equals(producto.getNombre())) return producto;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The dialog closes before the listener runs, and the listener is whichever one
        // showForSelection last stored.
        dismiss();
        selectProducto.SetOnSelectProducto((Producto) adapter.getChild(groupPosition, childPosition));
        return true;
    }

    public class Adaptador extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return categorias == null ? 0 : categorias.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return categorias.get(groupPosition).productos.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return categorias.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return categorias.get(groupPosition).productos.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids restart at 0 in every group, so they are unique only within one category.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
            // Views are recycled. One is inflated only when none is passed in, and each call sets
            // the text again so a reused row never keeps an old name.
            if (view == null) {
                view = ViewHelper.inflateView(viewGroup, android.R.layout.simple_expandable_list_item_1, viewGroup, false);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(categorias.get(groupPosition).categoria.getNombre());
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = ViewHelper.inflateView(viewGroup, android.R.layout.simple_list_item_2, viewGroup, false);
            }
            Producto producto = (Producto) categorias.get(groupPosition).productos.get(childPosition);
            ((TextView) view.findViewById(android.R.id.text1)).setText(producto.getNombre());
            // With priceVisible the extra part is the stock, "#" followed by the formatted
            // quantity. Otherwise it is the purchase price after the currency symbol.
            String extra = priceVisible ? "#" + formatoDecimal.format.format(producto.getCantidad())
                    : simboloMoneda + formatoDecimal.format.format(producto.getPCompra());
            ((TextView) view.findViewById(android.R.id.text2)).setText((producto.getKey() == null ? "" : producto.getKey() + "  ")
                    + simboloMoneda + formatoDecimal.format.format(producto.getPVenta()) + "  " + extra);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
