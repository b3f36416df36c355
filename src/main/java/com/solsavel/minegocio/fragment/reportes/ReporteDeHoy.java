/*
 * Builds a single-day business report for a date chosen in a DatePickerDialog, showing sales,
 * purchases, their payments, and extra income and expense records in six lists, with summed totals
 * and a balance. On view creation and on each picked date, a RequestBD AsyncTask loads the data
 * off the UI thread into a string-keyed map. Its onPostExecute fills the list adapters, toggles
 * the empty-state texts, computes the totals and stores the map in dataMap. updateChart then
 * regroups dataMap by hour for the category the spinner selects. The pdf menu action reads the
 * adapters' items and the already formatted total texts, so an export reflects whatever the last
 * finished load displayed.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterDefaultVentasCompras;
import com.solsavel.minegocio.fragment.reportes.grafico.BarChartController;
import com.solsavel.minegocio.fragment.reportes.grafico.ValueChart;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.EmpleadoController;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.modelo.Pago;
import com.solsavel.minegocio.modelo.PagoNomina;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

/**
 * Acts as its own date-set listener for datePickerDialog and its own item-selected listener for
 * typeSpinner, so picking a date reloads the data and changing the category redraws the chart.
 */
public class ReporteDeHoy extends Fragment implements DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener {

    /**
     * Assigned only when the chart setting is on; otherwise it stays null, and updateChart returns
     * before reading it because barChartController is also null then.
     */
    public Spinner typeSpinner;

    /**
     * Null when AppConfig.getGraficaReporte is false, which is the signal updateChart uses to skip
     * all chart work.
     */
    public BarChartController barChartController;
    /**
     * Holds the map from the last finished RequestBD, with keys "ventas", "compras",
     * "ventas_pagos", "compras_pagos", "in_eg_extra" and "in_eg_extra_pagos"; it is null until the
     * first load completes.
     */
    public HashMap dataMap;

    /**
     * onRequestPermissionsResult retries exportPdf only when a granted result arrives with this
     * request code.
     */
    private final static int CODE_REPORT = 8976;

    public TextView fechaText;
    /**
     * Summary texts written by onPostExecute; exportPdf reads their displayed strings back rather
     * than recomputing, so they must be filled before an export is meaningful.
     */
    public TextView
            ventasSinPagosText, ventasPagadasText,
            inEgIngresosText,                               inEgEgresosText,                                    inEgOtrosText,
            comprasSinPagosText, comprasPagadasText,        inEgExtraPagosText,                                 inEgExtraPagosOtrosText,
            ingresosTotalText,                              egresosTotalText,
            balanceText;
    /**
     * Each is made visible when its matching list has nothing to show and hidden otherwise.
     */
    public TextView ventasEmptyText,                        comprasPagosEmptyText,      inEgExtraEmptyText,
            comprasEmptyText,                               ventasPagosEmptyText,       inEgExtraPagosEmptyText;

    /**
     * Each list gets its own AdapterDefaultVentasCompras in onViewCreated; exportPdf and
     * onPostExecute cast getAdapter() back to that type, so swapping the adapter class breaks
     * both.
     */
    public RecyclerView ventasList,                         comprasPagosList,           inEgExtraList,
            comprasList,                                    ventasPagosList,            inEgExtraPagosList;

    /**
     * Its DatePicker is the single source of the selected date for saved state, the initial load
     * and the PDF export.
     */
    public DatePickerDialog datePickerDialog;
    /**
     * Used from RequestBD.doInBackground to fetch payroll payments for the date.
     */
    public EmpleadoController empleadoController;
    /**
     * Non-cancelable; shown in onPreExecute and dismissed in onPostExecute or onDestroyView.
     */
    public ProgressDialog progressDialog;
    /**
     * Set to the RequestBD that last reached onPreExecute, so onDestroyView can cancel it.
     */
    private RequestBD task;

    /**
     * Both are read in onCreateView, which runs before onViewCreated builds the adapters and chart
     * that use them.
     */
    public String currencySymbol;
    public FormatoDecimal decimalFormat;

    /**
     * Produces the yyyy-MM-dd text sent to every query and matched with contains against each
     * payment's "f" field; Locale.US keeps the digits ASCII so that match works on any device
     * locale.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Pairs the extra income and extra expense totals from onPostExecute; a null instance marks
     * that their computation threw.
     */
    public class TotalInEg {
        public final Double income;
        public final Double expense;

        public TotalInEg(Double income, Double expense) {
            this.income = income;
            this.expense = expense;
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The ids 200 and 300 given here are the ones onOptionsItemSelected compares against.
        menu.add(0, 200, 200, "pdf").setIcon(R.drawable.ic_picture_as_pdf_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 300, 300, R.string.select_date).setIcon(R.drawable.ic_date_range_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment is not asked to contribute menu items, so onCreateOptionsMenu
        // would never add the pdf and date actions.
        this.setHasOptionsMenu(true);

        progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setMessage(this.getString(R.string.msg_cargando));
        // It cannot be dismissed by the user; only onPostExecute or onDestroyView dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        currencySymbol = AppConfig.getSimboloMoneda(this.getActivity());
        decimalFormat = new FormatoDecimal(AppConfig.getTipoFormato(this.getActivity()));

        Calendar calendar = Calendar.getInstance();

        // A fresh start opens the picker on today; after a recreation it reopens on the Calendar
        // that onSaveInstanceState stored under "fecha".
        if (savedInstanceState == null) {
            datePickerDialog = new DatePickerDialog(this.getActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            Calendar savedCalendar = (Calendar) savedInstanceState.getSerializable("fecha");
            datePickerDialog = new DatePickerDialog(this.getActivity(), this, savedCalendar.get(Calendar.YEAR), savedCalendar.get(Calendar.MONTH), savedCalendar.get(Calendar.DAY_OF_MONTH));
        }

        // fecha minima seleccionable en el calendario
        DatePickerHelper.setFieldsToMaximum(calendar, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.MINUTE);
        DatePickerHelper.setFieldsToMaximum(calendar, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
        DatePickerHelper.setFieldAndMinimum(calendar, Calendar.HOUR_OF_DAY, DatePickerHelper.applyMaxDateAndShift(calendar, datePickerDialog.getDatePicker(), 1, -1, Calendar.HOUR_OF_DAY), Calendar.MINUTE, Calendar.MINUTE);
        DatePickerHelper.setFieldsToMinimum(calendar, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);

        // calendar, after the helper calls above, becomes the picker's lower bound; the picker's
        // initial date was already read from calendar before those calls (or from savedCalendar),
        // so it is not affected by them.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        empleadoController = new EmpleadoController(this.getActivity());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_reporte_hoy, container, false);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // 300 opens the date picker and 200 exports the PDF; any other id goes to the superclass.
        if (item.getItemId() == 300) {
            this.datePickerDialog.show();
            return true;
        }
        if (item.getItemId() == 200) {
            this.exportPdf();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // An interrupted permission request yields an empty grantResults array, so the length
        // check prevents an index error; any denial shows the message regardless of the request
        // code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == CODE_REPORT) {
                this.exportPdf();
            }
        } else {
            Mensaje.showMessage(this.getActivity(), null, R.string.msg_permiso_rechazado, null);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores the picker's current date as a Calendar so onCreateView can reopen the picker on
        // the same day.
        outState.putSerializable("fecha", Reporte.pickerToCalendar(this.datePickerDialog.getDatePicker()));
    }

    /**
     * Sends the six lists exactly as their adapters hold them, plus the displayed total strings,
     * to ReportePDF; the strings are positional, so their order must match buildReport's
     * parameters. Any exception, including a failed adapter cast, is logged and reported to the
     * user as a file-generation error.
     */
    public final void exportPdf() {
        ReportePDF reportePDF = new ReportePDF(this.getActivity());
        try {
            // The date comes from the picker's current value, formatted the same way as the query
            // date.
            final String fecha = this.dateFormat.format(Reporte.pickerToCalendar(this.datePickerDialog.getDatePicker()).getTime());

            List
                    listaVentas = ((AdapterDefaultVentasCompras) this.ventasList.getAdapter()).items,
                    listaCompras = ((AdapterDefaultVentasCompras) this.comprasList.getAdapter()).items,
                    ventasPagos = ((AdapterDefaultVentasCompras) this.ventasPagosList.getAdapter()).items,
                    comprasPagos = ((AdapterDefaultVentasCompras) this.comprasPagosList.getAdapter()).items,
                    listaInEgExtra = ((AdapterDefaultVentasCompras) this.inEgExtraList.getAdapter()).items,
                    listaInEgExtraPagos = ((AdapterDefaultVentasCompras) this.inEgExtraPagosList.getAdapter()).items;

            reportePDF.buildReport(fecha, listaVentas, listaCompras, ventasPagos, comprasPagos, listaInEgExtra, listaInEgExtraPagos,
                    ventasSinPagosText.getText().toString(), ventasPagadasText.getText().toString(),
                    inEgIngresosText.getText().toString(), inEgEgresosText.getText().toString(), ingresosTotalText.getText().toString(),
                    comprasSinPagosText.getText().toString(), comprasPagadasText.getText().toString(), inEgOtrosText.getText().toString(),
                    inEgExtraPagosOtrosText.getText().toString(), egresosTotalText.getText().toString(), balanceText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            Mensaje.showMessage(this.getActivity(), null, R.string.error_al_generar_archivo, null);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Every adapter receives the same currency symbol and format type, so amounts look alike
        // in all six lists.
        int tipoFormato = AppConfig.getTipoFormato(this.getActivity());

        ventasList = view.findViewById(R.id.recycler_ventas);
        ventasList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        ventasList.setAdapter(new AdapterDefaultVentasCompras(currencySymbol, tipoFormato));

        comprasList = view.findViewById(R.id.recycler_compras);
        comprasList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        comprasList.setAdapter(new AdapterDefaultVentasCompras(currencySymbol, tipoFormato));

        ventasPagosList = view.findViewById(R.id.recycler_ventas_pagos);
        ventasPagosList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        ventasPagosList.setAdapter(new AdapterDefaultVentasCompras(currencySymbol, tipoFormato));

        comprasPagosList = view.findViewById(R.id.recycler_compras_pagos);
        comprasPagosList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        comprasPagosList.setAdapter(new AdapterDefaultVentasCompras(currencySymbol, tipoFormato));

        inEgExtraList = view.findViewById(R.id.recycler_in_eg_extra);
        inEgExtraList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        inEgExtraList.setAdapter(new AdapterDefaultVentasCompras(currencySymbol, tipoFormato));

        inEgExtraPagosList = view.findViewById(R.id.recycler_in_eg_extra_pagos);
        inEgExtraPagosList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        inEgExtraPagosList.setAdapter(new AdapterDefaultVentasCompras(currencySymbol, tipoFormato));

        ingresosTotalText = view.findViewById(R.id.text_ingresos_total);
        ventasSinPagosText = view.findViewById(R.id.text_suma_ventas_sin_pagar);
        ventasPagadasText = view.findViewById(R.id.text_suma_ventas_pagadas);
        inEgIngresosText = view.findViewById(R.id.text_in_eg_extra_ingresos);
        inEgEgresosText = view.findViewById(R.id.text_in_eg_extra_pagos_ingresos);
        egresosTotalText = view.findViewById(R.id.text_egresos_total);
        comprasSinPagosText = view.findViewById(R.id.text_suma_compras_sin_pagar);
        comprasPagadasText = view.findViewById(R.id.text_suma_compras_pagadas);
        inEgOtrosText = view.findViewById(R.id.text_in_eg_extra_otros);
        inEgExtraPagosOtrosText = view.findViewById(R.id.text_in_eg_extra_pagos_otros);
        fechaText = view.findViewById(R.id.text_selected_date);
        balanceText = view.findViewById(R.id.text_balance);

        ventasEmptyText = view.findViewById(R.id.ventas_empty);
        comprasEmptyText = view.findViewById(R.id.compras_empty);
        comprasPagosEmptyText = view.findViewById(R.id.compras_pagos_empty);
        ventasPagosEmptyText = view.findViewById(R.id.ventas_pagos_empty);
        inEgExtraEmptyText = view.findViewById(R.id.in_eg_extra_empty);
        inEgExtraPagosEmptyText = view.findViewById(R.id.in_eg_extra_pagos_empty);

        inEgExtraPagosText = view.findViewById(R.id.in_eg_extra_pagos_text);

        // The six spinner labels are in the same order as the cases 0 to 5 in updateChart, so
        // reordering one requires reordering the other. With the chart disabled, the chart and its
        // label are hidden and typeSpinner is never assigned.
        if (AppConfig.getGraficaReporte(this.getActivity())) {
            this.barChartController = new BarChartController(currencySymbol, this.decimalFormat);
            barChartController.setupChart((BarChart) view.findViewById(R.id.bar_chart));

            this.typeSpinner = view.findViewById(R.id.type_spinner);
            this.typeSpinner.setAdapter(new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_spinner_dropdown_item,
                    new String[] {this.getString(R.string.ventas), this.getString(R.string.ventas_pagos), this.getString(R.string.compras),
                    this.getString(R.string.compras_pagos), this.getString(R.string.in_eg_extra), this.getString(R.string.in_eg_extra_pagos)}));
            this.typeSpinner.setOnItemSelectedListener(this);
            // Tints the spinner background black.
            this.typeSpinner.getBackground().setColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP);
        } else {
            view.findViewById(R.id.bar_chart).setVisibility(View.GONE);
            view.findViewById(R.id.type_text).setVisibility(View.GONE);
        }

        // The first load uses the picker's date, which is today or the restored date chosen in
        // onCreateView.
        Calendar calendar = Reporte.pickerToCalendar(datePickerDialog.getDatePicker());
        String date =  dateFormat.format(calendar.getTime());

        fechaText.setText(date);
        (new RequestBD(date)).execute();
    }

    @Override
    public final void onDestroyView() {
        // cancel(false) lets a running query finish but makes AsyncTask skip onPostExecute, so no
        // views are touched after they are destroyed; only the task held in task is cancelled.
        super.onDestroyView();
        if (task != null) task.cancel(false);
        // Dismissing here keeps the dialog from outliving the view it was shown for.
        progressDialog.dismiss();
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // The callback acts only while the picker is on screen.
        if (datePicker.isShown()) {
            // month arrives zero-based from the picker, which matches GregorianCalendar's
            // constructor.
            Calendar calendar = new GregorianCalendar(year, month, dayOfMonth);
            String date = dateFormat.format(calendar.getTime());

            fechaText.setText(date);
            (new RequestBD(date)).execute();
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Every spinner selection regroups dataMap for the newly chosen category; no reload is
        // done.
        this.updateChart();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        Log.d("traza", "onNothingSelected");
    }

    /**
     * Actualiza el contenido de la grafica
     */
    public final void updateChart() {
        // Without a chart controller there is nothing to draw. When no load has finished or the
        // map is empty, the controller is called with zero colors and no values, and the method
        // stops there.
        if (this.barChartController == null) return;

        if (this.dataMap == null || this.dataMap.size() < 1) {
            this.barChartController.updateData(0, 0, null);
            return;
        }

        List<ValueChart> values = new ArrayList<>();

        // The position indexes the label order set in onViewCreated: sales, sale payments,
        // purchases, purchase payments, extras, extra payments.
        switch (this.typeSpinner.getSelectedItemPosition()) {
            case 0: // ventas
                List<Venta> ventas = (List<Venta>) this.dataMap.get("ventas");
                if (ventas != null) {
                    // Index 0 holds the summed total and index 1 the summed profit for that hour.
                    HashMap<String, Float[]> group = new HashMap<>();

                    for (Venta venta : ventas) {
                        // The hour key is the text before the first colon, so a hora of "14:05:00"
                        // lands in key "14", whose bar label becomes "14:00 - 14:59".
                        String hora = venta.hora.split(":")[0];
                        if (group.containsKey(hora)) {
                            Float[] totales = group.get(hora);
                            // The array is updated in place, so each hour ends with its summed
                            // sale totals in slot 0 and summed profit in slot 1.
                            totales[0] = totales[0] + venta.total;
                            totales[1] = venta.getGanancia() + totales[1];
                            group.put(hora, totales);
                        } else {
                            group.put(hora, new Float[] {venta.total, venta.getGanancia()});
                        }
                    }

                    for (Map.Entry entry : group.entrySet()) {
                        // Only the sales series supplies a second value (profit); every other case
                        // passes null for it.
                        values.add(new ValueChart((String) entry.getKey(), String.format("%s:00 - %s:59", entry.getKey(), entry.getKey()), ((Float[]) entry.getValue())[0].doubleValue(), ((Float[]) entry.getValue())[1].doubleValue()));
                    }
                }
                break;
            case 1: // ventas_pagos
                List<Venta> ventasPagos = (List<Venta>) this.dataMap.get("ventas_pagos");
                if (ventasPagos != null) {
                    // Sums each record's total under the record's own hora field, as returned by
                    // the sale-payments query, rather than the per-payment amounts parsed in
                    // onPostExecute.
                    HashMap<String, Float> group = new HashMap<>();

                    for (Venta venta : ventasPagos) {
                        String hora = venta.hora.split(":")[0];
                        if (group.containsKey(hora)) {
                            group.put(hora, group.get(hora) + venta.total);
                        } else {
                            group.put(hora, venta.total);
                        }
                    }

                    for (Map.Entry entry : group.entrySet()) {
                        values.add(new ValueChart((String) entry.getKey(), String.format("%s:00 - %s:59", entry.getKey(), entry.getKey()), ((Float) entry.getValue()).doubleValue(), null));
                    }
                }
                break;
            case 2: // compras
                List<CompraPedido> compras = (List<CompraPedido>) this.dataMap.get("compras");
                if (compras != null) {
                    HashMap<String, Float> group = new HashMap<>();

                    for (CompraPedido compra : compras) {
                        // Purchases, purchase payments and both extra categories follow the same
                        // pattern: sum getTotal() by the hour prefix of getHora().
                        String hora = compra.getHora().split(":")[0];
                        if (group.containsKey(hora)) {
                            group.put(hora, compra.getTotal() + group.get(hora));
                        } else {
                            group.put(hora, compra.getTotal());
                        }
                    }

                    for (Map.Entry entry : group.entrySet()) {
                        values.add(new ValueChart((String) entry.getKey(), String.format("%s:00 - %s:59", entry.getKey(), entry.getKey()), ((Float) entry.getValue()).doubleValue(), null));
                    }
                }
                break;
            case 3: // compras_pagos
                List<CompraPedido> comprasPagos = (List<CompraPedido>) this.dataMap.get("compras_pagos");
                if (comprasPagos != null) {
                    HashMap<String, Float> group = new HashMap<>();

                    for (CompraPedido compra : comprasPagos) {
                        String hora = compra.getHora().split(":")[0];
                        if (group.containsKey(hora)) {
                            group.put(hora, compra.getTotal() + group.get(hora));
                        } else {
                            group.put(hora, compra.getTotal());
                        }
                    }

                    for (Map.Entry entry : group.entrySet()) {
                        values.add(new ValueChart((String) entry.getKey(), String.format("%s:00 - %s:59", entry.getKey(), entry.getKey()), ((Float) entry.getValue()).doubleValue(), null));
                    }
                }
                break;
            case 4: // in_eg_extra
                List<InEgExtra> inEgList = (List<InEgExtra>) this.dataMap.get("in_eg_extra");
                if (inEgList != null) {
                    HashMap<String, Float> group = new HashMap<>();

                    for (InEgExtra icExtra : inEgList) {
                        String hora = icExtra.getHora().split(":")[0];
                        if (group.containsKey(hora)) {
                            group.put(hora, icExtra.getTotal() + group.get(hora));
                        } else {
                            group.put(hora, icExtra.getTotal());
                        }
                    }

                    for (Map.Entry entry : group.entrySet()) {
                        values.add(new ValueChart((String) entry.getKey(), String.format("%s:00 - %s:59", entry.getKey(), entry.getKey()), ((Float) entry.getValue()).doubleValue(), null));
                    }
                }
                break;
            case 5: // in_eg_extra_pagos
                List<InEgExtra> inEgExtraPagos = (List<InEgExtra>) this.dataMap.get("in_eg_extra_pagos");
                if (inEgExtraPagos != null) {
                    HashMap<String, Float> group = new HashMap<>();

                    for (InEgExtra pago : inEgExtraPagos) {
                        String hora = pago.getHora().split(":")[0];
                        if (group.containsKey(hora)) {
                            group.put(hora, pago.getTotal() + group.get(hora));
                        } else {
                            group.put(hora, pago.getTotal());
                        }
                    }

                    for (Map.Entry entry : group.entrySet()) {
                        values.add(new ValueChart((String) entry.getKey(), String.format("%s:00 - %s:59", entry.getKey(), entry.getKey()), ((Float) entry.getValue()).doubleValue(), null));
                    }
                }
                break;
        }

        // Keys compare as strings, so two-digit hours such as "08" and "13" come out in
        // chronological order.
        Collections.sort(values, new Comparator<ValueChart>() {
            @Override
            public int compare(ValueChart v1, ValueChart v2) {
                return v1.key.compareTo(v2.key);
            }
        });

        // The sales color goes with the first value of each bar and the taxes color with the
        // second, which only the sales series fills.
        this.barChartController.updateData(getActivity().getColor(R.color.chart_ventas), getActivity().getColor(R.color.chart_impuestos), values);
    }


    /**
     * Runs the date's queries off the UI thread and applies the results to the fragment's views in
     * onPostExecute; a new instance is created for every load.
     */
    public class RequestBD extends AsyncTask<Void, Integer, HashMap> {

        public final String date;
        /**
         * Captured when the task is constructed on the UI thread, so doInBackground reuses that
         * reference and does not call getActivity() from the worker thread.
         */
        private final FragmentActivity activity = getActivity();

        public RequestBD(String date) {
            this.date = date;
        }

        @Override
        public final void onPreExecute() {
            // Registers this task so onDestroyView can cancel it, then blocks interaction with the
            // progress dialog until the results arrive.
            task = this;
            progressDialog.show();
        }

        @Override
        public final HashMap doInBackground(Void... voids) {
            // Each value may be null if its query returns null; onPostExecute and updateChart
            // check each key for null before use.
            HashMap<String, Object> map = new HashMap<>();

            map.put("ventas", Venta.getVentasFecha(activity, this.date, false, "hora", null));
            map.put("compras", CompraPedido.findFiltrado(activity, this.date, false, "folio", null));

            map.put("ventas_pagos", Venta.getVentasPorPago(activity, this.date));
            map.put("compras_pagos", CompraPedido.findByPagos(activity, this.date));

            List<InEgExtra> listaExtra = InEgExtra.search(activity, 2, this.date);

            // Payroll payments are merged into the extras list as InEgExtra records so they appear
            // and are totalled with the other extras.
            List<PagoNomina> pagosNomina = empleadoController.getPagosByFecha(this.date);
            if (pagosNomina != null && pagosNomina.size() > 0) {
                if (listaExtra == null) {
                    // A null search result is replaced with an empty list only when payroll
                    // payments exist, so they still have somewhere to go.
                    listaExtra = new ArrayList<>();
                }

                for (PagoNomina pagoNomina : pagosNomina) {
                    // pagoNomina.fecha must hold the date and time separated by exactly two
                    // spaces; the part before them is passed as the date and the part after as the
                    // time, and without the separator index 1 is missing and doInBackground
                    // throws.
                    InEgExtra inEgExtra = new InEgExtra(
                            pagoNomina.id,
                            pagoNomina.fecha.split(" {2}")[0],
                            pagoNomina.fecha.split(" {2}")[1],
                            3,
                            pagoNomina.nombreEmpleado,
                            pagoNomina.pago,
                            pagoNomina.descripcion,
                            1,
                            ""
                    );

                    inEgExtra.setFormaPago(pagoNomina.formaPago);

                    listaExtra.add(inEgExtra);
                }

                // Sorts by hour descending, and only when payroll entries were merged; otherwise
                // the order returned by search is kept.
                Collections.sort(listaExtra, new Comparator<InEgExtra>() {
                    @Override
                    public int compare(InEgExtra o1, InEgExtra o2) {
                        return o1.getHora().compareTo(o2.getHora()) * -1;
                    }
                });
            }

            map.put("in_eg_extra", listaExtra);
            map.put("in_eg_extra_pagos", InEgExtra.searchByPagos(activity, this.date));

            return map;
        }

        @Override
        public final void onPostExecute(HashMap map) {
            // dataMap is assigned before the lists are filled, and updateChart at the end reads
            // it, so the chart always matches the lists shown.
            progressDialog.dismiss();
            dataMap = map;

            List<Venta> ventas = (List<Venta>) map.get("ventas");
            int numVentas = (ventas != null) ? ventas.size() : 0;

            // A null or empty result clears the adapter and shows the empty text; the same rule
            // applies to every list below.
            if (numVentas > 0) {
                ((AdapterDefaultVentasCompras) ventasList.getAdapter()).setItems(ventas);
                ventasEmptyText.setVisibility(View.GONE);
            } else {
                ((AdapterDefaultVentasCompras) ventasList.getAdapter()).setItems(null);
                ventasEmptyText.setVisibility(View.VISIBLE);
            }

            List<CompraPedido> compras = (List<CompraPedido>) map.get("compras");
            int numCompras = (compras != null) ? compras.size() : 0;

            if (numCompras > 0) {
                ((AdapterDefaultVentasCompras) comprasList.getAdapter()).setItems(compras);
                comprasEmptyText.setVisibility(View.GONE);
            } else {
                ((AdapterDefaultVentasCompras) comprasList.getAdapter()).setItems(null);
                comprasEmptyText.setVisibility(View.VISIBLE);
            }

            List<Venta> ventasPagos = (List<Venta>) map.get("ventas_pagos");
            ArrayList<Pago> listaVentasPagos = new ArrayList<>();

            // Each record's pagos is a JSON array of objects with an "f" date-time string and a
            // "p" amount; only entries whose "f" contains the report date are kept, and the text
            // after the first space becomes the payment time, so an entry ending in " 14:30"
            // yields "14:30". If parsing fails partway, the payments parsed before the failure are
            // still added.
            if (ventasPagos != null && ventasPagos.size() > 0) {

                for (Venta venta : ventasPagos) {
                    ArrayList<Pago> pagos = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(venta.pagos);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.getString("f").contains(this.date)) {
                                pagos.add(new Pago(
                                        venta.folio,
                                        venta.nombreCliente,
                                        jsonObject.getString("f").split(" ")[1],
                                        (float) jsonObject.getDouble("p"),
                                        1
                                ));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listaVentasPagos.addAll(pagos);
                }

                // Sorted with Pago's own natural ordering before display.
                Collections.sort(listaVentasPagos);
                ((AdapterDefaultVentasCompras) ventasPagosList.getAdapter()).setItems(listaVentasPagos);
                ventasPagosEmptyText.setVisibility(View.GONE);
            } else {
                ((AdapterDefaultVentasCompras) ventasPagosList.getAdapter()).setItems(null);
                ventasPagosEmptyText.setVisibility(View.VISIBLE);
            }

            List<CompraPedido> comprasPagos = (List<CompraPedido>) map.get("compras_pagos");
            ArrayList<Pago> listaComprasPagos = new ArrayList<>();

            // Purchase payments use the same parsing rule, taking folio and supplier name from the
            // purchase and passing 2 as the last Pago argument.
            if (comprasPagos != null && comprasPagos.size() > 0) {

                for (CompraPedido compra : comprasPagos) {
                    ArrayList<Pago> pagos = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(compra.getPagos());
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            if (jsonObject.getString("f").contains(this.date)) {
                                pagos.add(new Pago(
                                        compra.getFolio(),
                                        compra.getNombreProveedor(),
                                        jsonObject.getString("f").split(" ")[1],
                                        (float) jsonObject.getDouble("p"),
                                        2
                                ));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listaComprasPagos.addAll(pagos);
                }

                Collections.sort(listaComprasPagos);
                ((AdapterDefaultVentasCompras) comprasPagosList.getAdapter()).setItems(listaComprasPagos);
                comprasPagosEmptyText.setVisibility(View.GONE);
            } else {
                ((AdapterDefaultVentasCompras) comprasPagosList.getAdapter()).setItems(null);
                comprasPagosEmptyText.setVisibility(View.VISIBLE);
            }

            List<InEgExtra> lista = (List<InEgExtra>) map.get("in_eg_extra");
            int numLista = (lista != null) ? lista.size() : 0;

            if (numLista > 0) {
                ((AdapterDefaultVentasCompras) inEgExtraList.getAdapter()).setItems(lista);
                inEgExtraEmptyText.setVisibility(View.GONE);
            } else {
                ((AdapterDefaultVentasCompras) inEgExtraList.getAdapter()).setItems(null);
                inEgExtraEmptyText.setVisibility(View.VISIBLE);
            }

            List<InEgExtra> pagosExtras = (List<InEgExtra>) map.get("in_eg_extra_pagos");
            ArrayList<Pago> listaPagosExtras = new ArrayList<>();

            if (pagosExtras != null && pagosExtras.size() > 0) {

                // For extra payments the last Pago argument is 3 when the record's tipo is 1 and 4
                // otherwise; the totals below split listaPagosExtras on pago.plazo being 3 or 4.
                for (InEgExtra pago : pagosExtras) {
                    ArrayList<Pago> pagos = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(pago.getPagos());
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            if (jsonObject.getString("f").contains(this.date)) {
                                pagos.add(new Pago(
                                        pago.getFolio(),
                                        pago.getCategoria(),
                                        jsonObject.getString("f").split(" ")[1],
                                        (float) jsonObject.getDouble("p"),
                                        (pago.getTipo() == 1) ? 3 : 4
                                ));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listaPagosExtras.addAll(pagos);
                }

                Collections.sort(listaPagosExtras);
                ((AdapterDefaultVentasCompras) inEgExtraPagosList.getAdapter()).setItems(listaPagosExtras);
                inEgExtraPagosEmptyText.setVisibility(View.GONE);
            } else {
                ((AdapterDefaultVentasCompras) inEgExtraPagosList.getAdapter()).setItems(null);
                inEgExtraPagosEmptyText.setVisibility(View.VISIBLE);
            }

            // Kept as nullable Double so a failed calculation can be marked null and shown as
            // "..." below instead of a wrong number.
            Double
                    sumaVentas,
                    sumaCompras;

            TotalInEg totalInEg;

            try {
                double
                        suma1 = 0.0,
                        suma2 = 0.0;

                if (ventas != null) {
                    for (Venta venta : ventas) {
                        // Only sales with status 1 and no payments (pagos empty or "[]") count as
                        // unpaid; paid amounts come from today's parsed payments. For example,
                        // unpaid sales of 100 and 50 plus one payment of 30 today give 150 unpaid,
                        // 30 paid and sumaVentas 180. Non-empty pagos that are not a JSON array
                        // throw, and sumaVentas becomes null.
                        if (venta.status == 1) {
                            if (venta.pagos.equals("") || (new JSONArray(venta.pagos)).length() == 0) {
                                suma1 += venta.total;
                            }
                        }
                    }
                }

                for (Pago pago : listaVentasPagos) {
                    suma2 += pago.monto;
                }

                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(suma1), ventasSinPagosText);
                ventasPagadasText.setText(currencySymbol + decimalFormat.format.format(suma2));
                sumaVentas = suma2 + suma1;
            } catch (Exception e) {
                e.printStackTrace();
                sumaVentas = null;
            }

            try {
                double
                        suma1 = 0.0,
                        suma2 = 0.0;

                if (compras != null) {
                    for (CompraPedido compra : compras) {
                        // Purchases follow the same rule: status 1 with empty or "[]" pagos counts
                        // as unpaid, and payments come from listaComprasPagos.
                        if (compra.getStatus() == 1) {
                            if (compra.getPagos().equals("") || (new JSONArray(compra.getPagos())).length() == 0) {
                               suma1 += compra.getTotal();
                            }
                        }
                    }
                }

                for (Pago pago : listaComprasPagos) {
                    suma2 += pago.monto;
                }

                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(suma1), comprasSinPagosText);
                comprasPagadasText.setText(currencySymbol + decimalFormat.format.format(suma2));
                sumaCompras = suma2 + suma1;
            } catch (Exception e) {
                e.printStackTrace();
                sumaCompras = null;
            }

            try {
                double
                        inns = 0.0,
                        egs = 0.0,
                        otrs = 0.0,

                        inPags = 0.0,
                        egPags = 0.0;

                // Unpaid status-1 extras are split by tipo: 1 adds to inns, 3 to egs and any other
                // value to otrs. Parsed extra payments with plazo 3 add to inPags and with plazo 4
                // to egPags; any other plazo is ignored.
                if (lista != null) {
                    for (InEgExtra inEgExtra : lista) {
                        if (inEgExtra.getStatus() == 1) {
                            if (inEgExtra.getPagos().equals("") || (new JSONArray(inEgExtra.getPagos())).length() == 0) {
                                if (inEgExtra.getTipo() == 1) {
                                    inns += inEgExtra.getTotal();
                                } else if (inEgExtra.getTipo() == 3) {
                                    egs += inEgExtra.getTotal();
                                } else {
                                    otrs += inEgExtra.getTotal();
                                }
                            }
                        }
                    }
                }

                for (Pago pago : listaPagosExtras) {
                    if (pago.plazo == 3) {
                        inPags += pago.monto;
                    } else if (pago.plazo == 4) {
                        egPags += pago.monto;
                    }
                }

                // inns is shown in inEgIngresosText, inPags in inEgEgresosText, otrs in
                // inEgOtrosText, egPags in inEgExtraPagosOtrosText and egs in inEgExtraPagosText.
                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(inns), inEgIngresosText);
                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(inPags), inEgEgresosText);

                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(otrs), inEgOtrosText);
                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(egPags), inEgExtraPagosOtrosText);
                inEgExtraPagosText.setText(currencySymbol + decimalFormat.format.format(egs));

                // totales de ingresos y egresos extra
                totalInEg = new TotalInEg(inns + inPags, otrs + egPags + egs);
            } catch (Exception e) {
                e.printStackTrace();
                totalInEg = null;
            }

            // All three totals require every block above to have succeeded. With the example
            // figures, sumaVentas 180 and sumaCompras 120 give income 430, expense 250 and a
            // balance of 430 minus 250, which is 180. If any block failed, all three show "..."
            // while the partial texts already set stay.
            if (sumaVentas != null && sumaCompras != null && totalInEg != null) {
                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(totalInEg.income + sumaVentas), ingresosTotalText);
                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(totalInEg.expense + sumaCompras), egresosTotalText);
                balanceText.setText(getString(R.string.balance) + " " + currencySymbol + " " + decimalFormat.format.format(totalInEg.income + sumaVentas - sumaCompras - totalInEg.expense));
            } else {
                ingresosTotalText.setText("...");
                egresosTotalText.setText("...");
                balanceText.setText("...");
            }

            // Redraws the chart from the freshly stored dataMap so it reflects the new date.
            updateChart();
        }
    }
}
