/*
 * Shows per-category totals in a grid for one kind of extra record, picked by the tipo argument: 1
 * uses the income icon with the primary-dark colour, and any other value uses the expense icon
 * with the primary colour. onCreateView reads the currency symbol and number format once.
 * InfoCategoriaAdapter draws each ItemInEgExtrasCategoria as its icon, category name, record
 * count, amount with a progress bar, and percentage. Its items are set from outside by the owning
 * report fragment, followed by notifyDataSetChanged.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.ItemInEgExtrasCategoria;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.List;

import unnamed.ViewHelper;

public class ReporteIngresosGastosExtrasChild extends Fragment {

    /**
     * Assigned in onViewCreated. The parent reads it directly for the PDF export.
     */
    public GridView gridView;
    /**
     * Exists before the page's view, so the parent's load fills it even when it finishes before
     * the pager lays this page out. onViewCreated hands it to the grid.
     */
    public final InfoCategoriaAdapter adapter = new InfoCategoriaAdapter();
    /**
     * Set in onCreateView and read by every row. The grid only gets the adapter in onViewCreated,
     * which comes later, so no row is drawn before these are set.
     */
    public FormatoDecimal formatDec;
    public String currencySimbol;
    public int
        iconRes,        // recurso de icono
        colorRes;

    public ReporteIngresosGastosExtrasChild() {}

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        // Arguments must be present. A missing tipo reads as 0 and takes the expense branch.
        int tipo = args.getInt("tipo");

        if(tipo == 1) { // ingresos
            iconRes = R.drawable.ic_ingresos_extra;
            // A colour resource id, resolved to a colour again for each row.
            colorRes= R.color.color_primary_dark;
        }else {
            iconRes = R.drawable.ic_egresos_extra;
            colorRes = R.color.color_primary;
        }
        // establecer valores
        currencySimbol = AppConfig.getSimboloMoneda(getActivity());
        formatDec = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));

        return inflater.inflate(R.layout.fragment_reporte_ingresos_gastos_extras_child, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // inicializar grid
        gridView = (GridView) view.findViewById(R.id.reporte_ingresos_gastos_extras_grid_id);
            gridView.setAdapter(adapter);
    }

    /**
     * Inner class, so rows read the fragment's icon, colour, symbol and format.
     */
    public class InfoCategoriaAdapter extends BaseAdapter {

        public List<ItemInEgExtrasCategoria> items;

        public InfoCategoriaAdapter() {}

        @Override
        public int getCount() {
            // Null items count as an empty list, so the grid is blank before the first load.
            if(items != null)
                return items.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            // There is no null check here; the grid only asks for positions below getCount.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a row view when the grid offers one. Every field is set below, so nothing
            // from a previous row remains.
            if(convertView == null)
                convertView = ViewHelper.inflateView(parent,
                        R.layout.list_item_reporte_ingresos_gastos_extras_child,
                        parent,
                        false);
            final ItemInEgExtrasCategoria ic = items.get(position);
            // icono de categoria
            ImageView iconView = (ImageView) convertView.findViewById(R.id.reporte_ingresos_gastos_extras_child_icon);
                iconView.setImageResource(iconRes);
                iconView.setColorFilter(parent.getContext().getColor(colorRes));
            ((TextView) convertView.findViewById(R.id.reporte_ingresos_gastos_extras_child_titulo)).setText(ic.categoria);
            // cantidad de registros
            ((TextView) convertView.findViewById(R.id.reporte_ingresos_gastos_extras_child_cantidad_registros)).setText("# " + formatDec.format.format(ic.cantidad));
            // valor y progress bar porcentual
            ((ProgressBar) ViewHelper.setTextAndFindView(
                    currencySimbol,
                    formatDec.format.format(ic.monto),
                    (TextView) convertView.findViewById(R.id.reporte_ingresos_gastos_extras_child_porcentual),
                    convertView,
                    R.id.reporte_ingresos_gastos_extras_child_progress)).setProgress((int) ic.porcentaje);
            // porcentaje categoria
            ViewHelper.setTextConcat(
                    "%",
                    formatDec.format.format(ic.porcentaje),
                    (TextView) convertView.findViewById(R.id.reporte_ingresos_gastos_extras_child_percent));

            return convertView;
        }
    }
}
