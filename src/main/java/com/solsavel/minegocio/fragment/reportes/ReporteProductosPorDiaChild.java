/*
 * Shows one list of ProductosPorDia in a grid, with each cell holding a name, a quantity and a
 * currency-formatted total, and shows an empty-state text when there is nothing to list. The
 * parent passes lists in through setItems and reorders them through sortBy, and both reach the
 * grid through the Adapter that onViewCreated installs. The items field keeps the last list given,
 * so a list that arrives before the view exists is shown once the view is created.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.ProductosPorDia;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ViewHelper;

public class ReporteProductosPorDiaChild extends Fragment {

  public GridView gridView;
  public TextView textoVacio;
  /**
   * The list last given to setItems. The parent's load can finish before the pager lays this page
   * out, so onViewCreated shows it once the grid exists.
   */
  public List items;

  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_reporte_productos_dia_child, container, false);
  }

  @Override
  public void onViewCreated (View root, Bundle savedInstanceState) {
    gridView = root.findViewById(R.id.gridview);
    // setItems and sortBy cast this adapter back. Before onViewCreated has run, setItems only keeps
    // the list, and sortBy does not work.
    gridView.setAdapter(new Adapter());
    textoVacio = root.findViewById(R.id.texto_vacio);
    // Shows the list that arrived before the view existed; if none has arrived yet, null shows the
    // empty text.
    setItems(items);
  }

  public class Adapter extends BaseAdapter {

    /**
     * The same list object that setItems received, so sortBy reorders it in place and the parent's
     * PDF reads that order.
     */
    public List<ProductosPorDia> items;
    /**
     * Both settings are read when onViewCreated creates the adapter, so a change to the currency
     * or number format shows only after the view is recreated.
     */
    public final String moneda = AppConfig.getSimboloMoneda(getActivity());
    public final FormatoDecimal formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));

    @Override
    public int getCount () {
      return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem (int position) {
      return items.get(position);
    }

    @Override
    public long getItemId (int position) {
      return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
      if(convertView == null) {
        convertView = ViewHelper.inflateView(parent, R.layout.item_reporte_producto_dia, parent, false);
      }
      final ProductosPorDia producto = items.get(position);

      TextView textoNombre = (TextView) convertView.findViewById(R.id.texto_nombre);
      textoNombre.setText(producto.nombre);
      textoNombre.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_box_outline_grey600_24dp, 0, 0, 0);

      TextView textoCantidad = (TextView) convertView.findViewById(R.id.texto_cantidad);
      textoCantidad.setText(formatoDecimal.format.format(producto.cantidad));

      TextView       textoTotal = (TextView) convertView.findViewById(R.id.texto_total);
      ViewHelper.setTextConcat(moneda, formatoDecimal.format.format(producto.total), textoTotal);

      // Names longer than 30 characters drop to 12dp text and others use 14dp. The size is set on
      // every bind because a recycled cell may still carry the other size.
      if(producto.nombre.length() > 30) {
        textoNombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
      } else {
        textoNombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
      }

      return convertView;
    }
  }

  public void setItems (List items) {
    this.items = items;
    // Before onViewCreated only the list is stored; onViewCreated calls this again once the grid
    // exists.
    if(gridView == null) return;
    Adapter adapter = ((Adapter) gridView.getAdapter());
    adapter.items = items;
    adapter.notifyDataSetChanged();
    if(items == null || items.size() == 0) {
      textoVacio.setVisibility(View.VISIBLE);
    } else {
      textoVacio.setVisibility(View.GONE);
    }
  }

  public void sortBy(int id) {
    Adapter adapter = ((Adapter) gridView.getAdapter());
    List<ProductosPorDia> items = adapter.items;
    // A null or empty list is left alone. An id other than 0, 1 or 2 keeps the order but still
    // refreshes the grid.
    if(items == null || items.size() == 0) {
      return;
    }
    if(id == 0) {
      Collections.sort(items, new Comparator<ProductosPorDia>() {
        @Override
        public int compare (ProductosPorDia lhs, ProductosPorDia rhs) {
          // Ascending by String.compareTo, so the ordering is case-sensitive: every uppercase
          // letter sorts before any lowercase one.
          return lhs.nombre.compareTo(rhs.nombre);
        }
      });
    } else if(id == 1) {
      Collections.sort(items, new Comparator<ProductosPorDia>() {
        @Override
        public int compare (ProductosPorDia lhs, ProductosPorDia rhs) {
          // Negating the comparison puts the largest quantity first; the price case below does the
          // same with total.
          return Double.compare(lhs.cantidad, rhs.cantidad) * -1;
        }
      });
    } else if(id == 2) {
      Collections.sort(items, new Comparator<ProductosPorDia>() {
        @Override
        public int compare (ProductosPorDia lhs, ProductosPorDia rhs) {
          return Double.compare(lhs.total, rhs.total) * -1;
        }
      });
    }
    adapter.notifyDataSetChanged();
  }
}
