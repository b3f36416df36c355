/*
 * Shows sales and profit per category for a date range as a grid, with an optional bar chart in
 * the grid header. When the view state is restored it picks the range, either one month back to
 * today or the saved calendars. It formats the range as yyyy-MM-dd strings and runs
 * ThreadBackgroundDataBase, which queries CategoriaController off the main thread and then fills
 * the adapter and chart. The options menu sorts the loaded list, changes the range through a
 * dialog that starts a new query, or exports the current list to PDF. onCreateView must build the
 * progress dialog, formats and controller before onViewStateRestored uses them.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.reportes.grafico.BarChartController;
import com.solsavel.minegocio.fragment.reportes.grafico.ValueChart;
import com.solsavel.minegocio.modelo.CategoriaController;
import com.solsavel.minegocio.modelo.CategoriaController.CategoriaInfo;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.view.HeaderGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.CalendarFactory;
import unnamed.CollectionFactory;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

public class ReporteCategoria extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; it is the context for the controller, the settings
     * reads and the dialogs.
     */
    public Activity activity;
    /**
     * Not cancelable, so it stays up while a query runs; onPostExecute and onDestroyView dismiss
     * it.
     */
    public ProgressDialog progressDialog;
    /**
     * The applied range; edits made in the date dialog reach these only when the confirm button
     * passes the order check.
     */
    public Calendar startCalendar, endCalendar;
    /**
     * Uses a fixed pattern and Locale.US, so the strings sent to the query and the PDF do not vary
     * with the device locale.
     */
    public SimpleDateFormat dateFormat;
    public TextView startDateView, endDateView, emptyView;
    /**
     * Each finished query replaces its items list, and CategoriaSortListener sorts that list in
     * place.
     */
    public Adapatador adapter;

    public FormatoDecimal decimalFormat;
    public String simboloMoneda;
    public CategoriaController categoriaController;
    /**
     * Stays null when the chart is turned off in settings; onPostExecute uses that null to skip
     * chart updates.
     */
    public BarChartController barChartController;
    /**
     * Holds the most recent query, recorded in onPreExecute so that onDestroyView can cancel it.
     */
    private ThreadBackgroundDataBase task;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The fragment requires an Activity host; a failed cast is handed to
            // CollectionFactory.throwClassCastException.
            activity = (Activity) context;
        } catch (ClassCastException e) {
            CollectionFactory.throwClassCastException();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // cancel(false) does not interrupt a running query, but it stops onPostExecute from
        // running against views that are gone.
        if(task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    @SuppressLint("InflateParams")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true); // indica usar un menu de forma temporal en esta activity
        Context ctx = getActivity();

        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage(getString(R.string.msg_espere_fetching_data));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        categoriaController = new CategoriaController();
        // activity is already set here because onAttach runs before onCreateView.
        categoriaController.context = activity;
        // The decimal setting and currency symbol are read once here and reused for every grid row
        // and the chart.
        int decimales = AppConfig.getTipoFormato(activity);
        decimalFormat = new FormatoDecimal(decimales);
        simboloMoneda = AppConfig.getSimboloMoneda(activity);

        return inflater.inflate(R.layout.fragment_reporte_tab, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because HeaderGridView attaches it as a header; the date
        // labels and the chart live in this header, not in the fragment layout.
        View header = mInflater.inflate(R.layout.grafica_header_gridview_reporte, null, false);

        startDateView = (TextView) header.findViewById(R.id.txt_header_fecha_inicial);
        endDateView = (TextView) header.findViewById(R.id.txt_header_fecha_final);
        emptyView = (TextView) view.findViewById(R.id.txt_reporte_vacio);
        adapter = new Adapatador();

        // configuracion del grid
        HeaderGridView listView = (HeaderGridView) view.findViewById(R.id.gridConElementosReporte);
        listView.addHeaderView(header);
        listView.setAdapter(adapter);

        // configuracion del grafico
        boolean mostrarGrafica = AppConfig.getGraficaReporte(getActivity());
        if(mostrarGrafica) {

            BarChart chart = (BarChart) header.findViewById(R.id.barchart);
            barChartController = new BarChartController(simboloMoneda, decimalFormat);
            barChartController.setupChart(chart);

        } else {
            header.findViewById(R.id.barchart).setVisibility(View.GONE);
        }
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState == null) { // se esta creando la tabla

            // The default range ends today and starts one month earlier. add(MONTH, -1) keeps the
            // day of month where it exists, so a day 31 becomes the last day of a shorter previous
            // month.
            Calendar c = CalendarFactory.createWithFields(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);// segundos a 0
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.MONTH, -1);// un mes antes

            // The end is now, with hour, minute and second set to zero. Only the date part reaches
            // the query, because the strings use yyyy-MM-dd.
            Calendar c2 = Calendar.getInstance();
            c2.set(Calendar.HOUR, 0);
            c2.set(Calendar.MINUTE, 0);
            c2.set(Calendar.SECOND, 0);

            startCalendar = c;
            endCalendar = c2;

        } else {
            // After rotation or recreation, the calendars saved in onSaveInstanceState come back
            // under the same keys.
            startCalendar = (Calendar) savedInstanceState.getSerializable("fecha_inicial");
            endCalendar = (Calendar) savedInstanceState.getSerializable("fecha_final");
        }

        String fechaInicial = dateFormat.format(startCalendar.getTime());
        String fechaFinal = dateFormat.format(endCalendar.getTime());
        startDateView.setText(fechaInicial);
        endDateView.setText(fechaFinal);
        // Runs after onViewCreated, so the header labels and adapter exist. It runs on every
        // restore, so a recreated view queries again rather than keeping old results.
        new ThreadBackgroundDataBase(fechaInicial, fechaFinal).execute();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onViewStateRestored; Calendar is Serializable, so
        // it fits the Bundle as is.
        outState.putSerializable("fecha_inicial", startCalendar);
        outState.putSerializable("fecha_final", endCalendar);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        int showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
        // Ids 100, 200 and 300 are the ones onOptionsItemSelected checks, and the same numbers as
        // order place sort, PDF and date change in that sequence.
        menu.add(Menu.NONE, 100, 100, R.string.lb_ordenar)
                .setIcon(R.drawable.ic_sort_white_24dp)
                .setShowAsAction(showAsAction);
        menu.add(Menu.NONE, 200, 200, "pdf")
                .setIcon(R.drawable.ic_pdf)
                .setShowAsAction(showAsAction);
        menu.add(Menu.NONE, 300, 300, R.string.lb_cambiar_fecha)
                .setIcon(R.drawable.ic_change_date)
                .setShowAsAction(showAsAction);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {

        // Stays true for the three items added here; any other item is passed to the superclass.
        boolean handle = true;

        if(item.getItemId() == 100) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Option order sets the "which" index in CategoriaSortListener: 0 name, 1 sales, 2
            // profit.
            final String[] opciones = new String[]{
                    getString(R.string.name),
                    getString(R.string.sales),
                    getString(R.string.profit),
            };
            builder.setTitle(R.string.lb_ordenar_por);
            builder.setItems(opciones, new CategoriaSortListener(this));
            builder.show();

        } else if(item.getItemId() == 300) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Created before its layout so that CategoriaDateRangeListener can dismiss it after a
            // valid confirmation.
            final AlertDialog dialog = builder.create();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            @SuppressLint("InflateParams") // no es necesario un parent
                    View dialogLayout = inflater.inflate(R.layout.dialog_fecha_inicio_fin_reporte, null, false);
            final TextView startDate = (TextView) dialogLayout.findViewById(R.id.tv_fecha_inicial_dialog);
            final TextView endDate = (TextView) dialogLayout.findViewById(R.id.tv_fecha_final_dialog);
            // Both labels start from the applied range, not from the picker's initial date.
            ViewHelper.formatDate(startCalendar, dateFormat, startDate);
            endDate.setText(dateFormat.format(endCalendar.getTime()));
            // Today's date opens the picker. The helper calls below then change this same calendar
            // to set the picker's limits, so it must be read for the dialog first.
            final Calendar c = Calendar.getInstance();
            // onDateSet replaces array slots with new calendars and never changes the fragment's
            // fields. Only a confirmed click in CategoriaDateRangeListener writes them back.
            final Calendar[] dates = {startCalendar, endCalendar}; // [0] = startCalendar, [1] = endCalendar

            // Both listeners get the same dates array, which is how a picked date reaches the
            // confirm handler.
            DatePickerDialog.OnDateSetListener listener = new CategoriaDateSetListener(this, startDate, dates, endDate);
            final DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                    listener,
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)
            );

            // limites del selector de fechas
            DatePickerHelper.setFieldsToMaximum(
                    c,
                    Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY,
                    Calendar.MINUTE, Calendar.MINUTE
            );
            DatePickerHelper.setFieldsToMaximum(
                    c,
                    Calendar.SECOND, Calendar.SECOND,
                    Calendar.MILLISECOND, Calendar.MILLISECOND
            );
            int hour = DatePickerHelper.applyMaxDateAndShift(
                    c,
                    datePickerDialog.getDatePicker(),
                    Calendar.YEAR,
                    -1,
                    Calendar.HOUR_OF_DAY
            );
            DatePickerHelper.setFieldAndMinimum(
                    c,
                    Calendar.HOUR_OF_DAY, hour,
                    Calendar.MINUTE, Calendar.MINUTE
            );
            DatePickerHelper.setFieldsToMinimum(
                    c,
                    Calendar.SECOND, Calendar.SECOND,
                    Calendar.MILLISECOND, Calendar.MILLISECOND
            );
            // Uses the value of c left by the helper calls above, so their order decides the
            // minimum date.
            datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());

            // One listener serves both labels and the confirm button, switching on the id of the
            // clicked view.
            View.OnClickListener onClickListener = new CategoriaDateRangeListener(this, datePickerDialog, dates, dialog);
            startDate.setOnClickListener(onClickListener);
            endDate.setOnClickListener(onClickListener);
            dialogLayout.findViewById(R.id.confirmar_seleccion_fechas).setOnClickListener(onClickListener);

            dialog.setView(dialogLayout);
            dialog.show();

        } else if(item.getItemId() == 200) {

            ReportePDF r = new ReportePDF(getActivity());
            try {
                // The PDF takes the range from the header labels and the rows in their current
                // sort order. Any failure shows an error message, and the item still counts as
                // handled.
                r.generateCategoryReport(startDateView.getText().toString(), endDateView.getText().toString(), adapter.items);
            } catch (Exception ex) {
                Mensaje.showMessage(activity, null, R.string.msg_error_guardando_archivo, null);
                ex.printStackTrace();
            }

        } else {
            handle = super.onOptionsItemSelected(item);
        }

        return handle;
    }

    /**
     * The adapter for the grid.
     */
    public class Adapatador extends BaseAdapter {

        public List<CategoriaInfo> items; // list of CategoryInfo getted from database

        @Override
        public final int getCount() {
            // items is null until the first query finishes, and a null result leaves it null; both
            // cases give an empty grid.
            return items == null ? 0 : items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {

            // Rows are recycled: a view is inflated only when none is passed in, and every field
            // is rewritten below.
            if(view == null) {
                view = ViewHelper.inflateView(parent, R.layout.item_categoria, parent, false);
            }

            CategoriaInfo info = items.get(position);

            // name
            TextView name = (TextView) view.findViewById(R.id.txt_item_nombre);
            // A null or empty name shows the no-category label.
            name.setText(
                    info.nombre == null || info.nombre.equals("") ?
                            getString(R.string.lb_sin_categoria) : info.nombre
            );

            // ventas
            TextView sales = (TextView) view.findViewById(R.id.txt_item_ventas);
            // The helper puts the sales text on sales and returns the view found by
            // txt_item_ganancia, which receives the profit text next.
            TextView emptyTextView = (TextView) ViewHelper.setTextAndFindView(simboloMoneda, decimalFormat.format.format(info.ventas), sales, view, R.id.txt_item_ganancia);

            // ganancias
            ViewHelper.setTextConcat(simboloMoneda, decimalFormat.format.format(info.ganancia), emptyTextView);

            return view;
        }
    }

    /**
     * Loads the category totals for one range. onPreExecute and onPostExecute run on the main
     * thread around doInBackground, which runs the query on a worker thread.
     */
    public class ThreadBackgroundDataBase extends AsyncTask<Void, Void, List<CategoriaInfo>> {

        /**
         * These are yyyy-MM-dd strings from dateFormat, passed as they are to ventasPorCategoria.
         */
        public final String startDate, endDate;

        public ThreadBackgroundDataBase(String ins, String off) {
            super();
            startDate = ins;
            endDate = off;
        }

        @Override
        public final void onPreExecute() {
            // Recorded here rather than in the constructor, so task always names a query that was
            // actually started.
            task = this;
            progressDialog.show();
        }

        @Override
        public final List<CategoriaInfo> doInBackground(Void... voids) {
            return categoriaController.ventasPorCategoria(startDate, endDate);
        }

        @Override
        public final void onPostExecute(List<CategoriaInfo> values) {
            progressDialog.dismiss();

            // set empty view
            emptyView.setVisibility(values == null || values.size() == 0 ? View.VISIBLE : View.GONE);

            // set data to list
            adapter.items = values;
            adapter.notifyDataSetChanged();

            // set data to chart:
            if(barChartController == null) {
                // el usuario no quiere el grafico...
                return;
            }
            if( adapter.items == null
                    ||
                    adapter.items.size() < 1) {

                // no hay datos...
                barChartController.updateData(0, 0, null);

            } else {
                List<ValueChart> valueCharts = new ArrayList<>();
                if(adapter.items != null) {
                    for(CategoriaInfo o : adapter.items) {
                        String name = o.nombre == null ? getString(R.string.lb_sin_categoria) : o.nombre;
                        valueCharts.add(new ValueChart(name, name, o.ventas, o.ganancia));
                    }
                }
                // Sorts ascending by each entry's value field, so the largest values end up at the
                // end.
                Collections.sort(valueCharts, new CategoriaChartComparator());

                // Keeps the last 30 entries, which are the largest. With 45 categories,
                // subList(15, 45) leaves 30 bars, still in ascending order.
                valueCharts =
                        valueCharts.size() > 30 ? valueCharts.subList(valueCharts.size() - 30, valueCharts.size())
                                : valueCharts;
                // Both colors are read from resources through the current activity at the moment
                // the data is applied.
                barChartController.updateData(getActivity().getColor(R.color.grafico_venta), getActivity().getColor(R.color.verde_dark), valueCharts);
            }
        }
    }
}
