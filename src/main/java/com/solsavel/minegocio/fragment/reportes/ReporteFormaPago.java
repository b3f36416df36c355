/*
 * Shows per-payment-method totals of sales, purchases, extra income, extra expenses and balance
 * for a date range, in a grid with an optional bar chart, with sorting, PDF export and range
 * changes in the options menu. Every load goes through ThreadBackgroundDataBase: it queries
 * FormaPagoController off the main thread with yyyy-MM-dd strings, stores the list in payments,
 * then gives that same list to Adapatador and redraws the chart through updateChart. Fields fill
 * in Fragment lifecycle order: onAttach sets activity; onCreateView builds the progress dialog,
 * formatter and controller; onViewCreated builds the header and adapter; only then can
 * onViewStateRestored set the range and start the first load. The range dialog keeps its picks in
 * a local array and copies them to startDate and endDate only when OK passes the
 * start-not-after-end check.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.reportes.grafico.BarChartController;
import com.solsavel.minegocio.fragment.reportes.grafico.ValueChart;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.FormaPagoController;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.view.HeaderGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;
import unnamed.CollectionFactory;

/**
 * Acts as its own click listener for the header's range button and as the selection listener for
 * the chart spinner; onViewCreated registers both.
 */
public class ReporteFormaPago extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Locale.US gives ASCII digits on any device; the same yyyy-MM-dd text goes to the header
     * labels, the query strings and, through those labels, the PDF.
     */
    public SimpleDateFormat dateFormat;
    /**
     * The committed report range. The dialog replaces these objects on OK rather than changing
     * them. onSaveInstanceState saves them under fecha_inicial and fecha_final.
     */
    public Calendar startDate, endDate;
    public TextView startDateView, endDateView, emptyView;
    /**
     * Holds the rows the grid shows; onPostExecute replaces its list and the sort dialog reorders
     * it.
     */
    public Adapatador adapter;
    public ProgressDialog progressDialog;
    /**
     * The most recently started load, recorded in its own onPreExecute, so onDestroyView can
     * cancel it.
     */
    private ThreadBackgroundDataBase task;
    public FormaPagoController controller;
    /**
     * Last query result, written from doInBackground. It is the same list object later put in
     * adapter.items, so sorting the grid reorders it too. updateChart builds the bars from it.
     */
    public List payments;
    /**
     * groupSpinner and chartController stay null when the chart setting is off. They are assigned
     * together, so updateChart checks only chartController.
     */
    public Spinner groupSpinner;
    public BarChartController chartController;
    public String currencySymbol;
    /**
     * formatter.format turns amounts into text in the grid rows.
     */
    public FormatoDecimal formatter;
    /**
     * Set in onAttach and cleared in onDetach. onCreateView, onViewCreated and both dialogs read
     * it.
     */
    public Activity activity;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            activity = (Activity) context;
        } catch (ClassCastException e) {
            CollectionFactory.throwClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, Fragment never calls onCreateOptionsMenu or onOptionsItemSelected.
        setHasOptionsMenu(true);
        final FragmentActivity fragmentActivity = getActivity();
        progressDialog = new ProgressDialog(fragmentActivity);
        progressDialog.setMessage(getString(R.string.cargando));
        // Neither the back key nor an outside touch dismisses it. Only onPostExecute and
        // onDestroyView do, so the screen stays blocked while a query runs.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final Activity activity = this.activity;
        // The controller gets the activity as its context before any load.
        // ThreadBackgroundDataBase uses the field assigned below.
        final FormaPagoController controller = new FormaPagoController();
        controller.context = activity;
        this.controller = controller;
        int tipoFormato;
        // Format type and currency symbol are read each time the view is built, so a settings
        // change shows up only in a rebuilt view.
        tipoFormato = AppConfig.getTipoFormato(activity);
        formatter = new FormatoDecimal(tipoFormato);
        currencySymbol = AppConfig.getSimboloMoneda(this.activity);

        return inflater.inflate(R.layout.fragment_reporte_forma_pago, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Activity activity = this.activity;
        // The header holds the range labels, the range button, the chart and the spinner. It is
        // attached to the grid with addHeaderView, so its views are found through header, not
        // view.
        final View header =
                LayoutInflater.from(activity).inflate(R.layout.view_header_gridview_reporte_forma_pago,
                null, false);
        startDateView = header.findViewById(R.id.tv_header_gridview_reporte_forma_pago_fecha_inicial);
        endDateView = header.findViewById(R.id.tv_header_gridview_reporte_forma_pago_fecha_final);
        emptyView = view.findViewById(R.id.tvNoData);
        adapter = new Adapatador();
        final HeaderGridView gridView =
                view.findViewById(R.id.gv_fragment_reporte_forma_pago_detalles);
        gridView.addHeaderView(header);
        gridView.setAdapter(adapter);
        //Configuration is only initiated if chart is on
        if (AppConfig.getGraficaReporte(getActivity())) {
            chartController = new BarChartController(currencySymbol, formatter);
            chartController.setupChart((BarChart) header.findViewById(R.id.chart));
            final Spinner groupSpinner =
                    this.groupSpinner = header.findViewById(R.id.s_fragment_reporte_forma_pago_parametro);
            // The order of these four labels is the position order that updateChart switches on: 0
            // sales, 1 purchases, 2 extra income, 3 extra expenses.
            groupSpinner.setAdapter(new ArrayAdapter(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item, new String[]{
                    getString(R.string.ventas),
                    getString(R.string.compras),
                    getString(R.string.ingresos_extras),
                    getString(R.string.gastos_extras)
            }));
            groupSpinner.setOnItemSelectedListener(this);
            groupSpinner.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        } else {
            // On this branch chartController and groupSpinner stay null, and updateChart relies on
            // that to return early.
            header.findViewById(R.id.chart).setVisibility(View.GONE);
            header.findViewById(R.id.ll_header_gridview_reporte_forma_pago_spinner).setVisibility(View.GONE);
        }
        header.findViewById(R.id.b_header_gridview_reporte_forma_pago_rango_fecha).setOnClickListener(this);
    }

    /**
     * Runs after onViewCreated, so dateFormat and the header labels already exist. Each time the
     * view is built it sets the range and starts a load.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On a first creation the start is one month back. Calendar.add clamps the day, so from
        // March 31 the start becomes the last day of February.
        if (savedInstanceState == null) {
            final Calendar startDate =
                    CalendarFactory.createWithFields(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
            startDate.set(Calendar.SECOND, 0);
            startDate.set(Calendar.MILLISECOND, 0);
            startDate.add(Calendar.MONTH, -1);
            final Calendar endDate = Calendar.getInstance();
            endDate.set(Calendar.HOUR, 0);
            endDate.set(Calendar.MINUTE, 0);
            endDate.set(Calendar.SECOND, 0);
            this.startDate = startDate;
            this.endDate = endDate;
        } else {
            // On recreation, the Calendars stored by onSaveInstanceState come back, so the chosen
            // range outlives the rebuilt view.
            startDate = (Calendar) savedInstanceState.getSerializable("fecha_inicial");
            endDate = (Calendar) savedInstanceState.getSerializable("fecha_final");
        }
        final String startDate = dateFormat.format(this.startDate.getTime());
        final String endDate = dateFormat.format(this.endDate.getTime());
        startDateView.setText(startDate);
        endDateView.setText(endDate);
        // The query gets exactly the strings shown in the header.
        new ThreadBackgroundDataBase(startDate, endDate).execute();
    }

    /**
     * With cancel(false), doInBackground may still finish, but AsyncTask then skips onPostExecute,
     * so a late result never touches the destroyed views. The dialog is dismissed here because a
     * cancelled task will not dismiss it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("fecha_inicial", startDate);
        outState.putSerializable("fecha_final", endDate);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The ids 100, 200 and 300 also serve as ordering values. onOptionsItemSelected compares
        // against these same ids.
        MenuItem sort = menu.add(Menu.NONE, 100, 100, R.string.ordenar_por);
        sort.setIcon(R.drawable.ic_sort_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem toPDF = menu.add(Menu.NONE, 200, 200, "pdf");
        toPDF.setIcon(R.drawable.ic_picture_as_pdf_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem filter = menu.add(Menu.NONE, 300, 300, R.string.rango_de_fecha);
        filter.setIcon(R.drawable.ic_filter_list_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sort choices map by index: 0 name, then sales, purchases, extra income, extra expenses
        // and balance.
        if (id == 100) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String[] itemSort = new String[]{
                    getString(R.string.nombre),
                    getString(R.string.ventas),
                    getString(R.string.compras),
                    getString(R.string.ingresos_extras),
                    getString(R.string.gastos_extras),
                    getString(R.string.balance)
            };
            builder.setTitle(R.string.ordenar_por);
            builder.setItems(itemSort, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sorts the adapter's list in place; with nothing loaded there is nothing to
                    // reorder. The order lasts only until the next load replaces the list.
                    final List items = adapter.items;
                    if (items == null || items.size() == 0)
                        return;
                    switch (which) {
                        case 0:
                            // Names use String.compareTo, which is ascending and case-sensitive,
                            // so uppercase initials sort before lowercase ones.
                            Collections.sort(items, new Comparator<FormaPago>() {
                                @Override
                                public int compare(FormaPago o1, FormaPago o2) {
                                    return o1.getNombre().compareTo(o2.getNombre());
                                }
                            });
                            break;
                        case 1:
                            // Amount sorts are descending, with null counted as 0.0. Sales of 50,
                            // null and 120 come out as 120, 50, then the null row.
                            Collections.sort(items, new Comparator<FormaPago>() {
                                @Override
                                public int compare(FormaPago o1, FormaPago o2) {
                                    Double a = o1.getVentas() == null ? 0.0 : o1.getVentas();
                                    Double b = o2.getVentas() == null ? 0.0 : o2.getVentas();
                                    return a.compareTo(b) * -1;
                                }
                            });
                            break;
                        case 2:
                            Collections.sort(items, new Comparator<FormaPago>() {
                                @Override
                                public int compare(FormaPago o1, FormaPago o2) {
                                    Double a = o1.getCompras() == null ? 0.0 : o1.getCompras();
                                    Double b = o2.getCompras() == null ? 0.0 : o2.getCompras();
                                    return a.compareTo(b) * -1;
                                }
                            });
                            break;
                        case 3:
                            Collections.sort(items, new Comparator<FormaPago>() {
                                @Override
                                public int compare(FormaPago o1, FormaPago o2) {
                                    Double a = o1.getIngresosExtras() == null ? 0.0 : o1.getIngresosExtras();
                                    Double b = o2.getIngresosExtras() == null ? 0.0 : o2.getIngresosExtras();
                                    return a.compareTo(b) * -1;
                                }
                            });
                            break;
                        case 4:
                            Collections.sort(items, new Comparator<FormaPago>() {
                                @Override
                                public int compare(FormaPago o1, FormaPago o2) {
                                    Double a = o1.getGastosExtras() == null ? 0.0 : o1.getGastosExtras();
                                    Double b = o2.getGastosExtras() == null ? 0.0 : o2.getGastosExtras();
                                    return a.compareTo(b) * -1;
                                }
                            });
                            break;
                        case 5:
                            // Balance is compared as a plain number with Double.compare, also
                            // descending.
                            Collections.sort(items, new Comparator<FormaPago>() {
                                @Override
                                public int compare(FormaPago o1, FormaPago o2) {
                                    return Double.compare(o1.getBalance(),
                                            o2.getBalance()) * -1;
                                }
                            });
                            break;
                    }
                    // Only the grid refreshes. updateChart sorts its bars by key, so the chart
                    // order does not follow this sort.
                    adapter.notifyDataSetChanged();
                }
            });
            builder.show();
            return true;
        } else if (id == 300) {
            showDateRangeDialog();
            return true;
        } else if (id == 200) {
            // The PDF gets the range text from the header labels and the rows in their current
            // grid order. Any exception becomes an error message instead of a crash.
            ReportePDF pdf = new ReportePDF(getActivity());
            try {
                pdf.buildPaymentReport(startDateView.getText().toString(),
                        endDateView.getText().toString(), adapter.items);
            } catch (Exception e) {
                Mensaje.showMessage(activity, null, R.string.error_crear_pdf, null);
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.b_header_gridview_reporte_forma_pago_rango_fecha)
            showDateRangeDialog();
    }

    /**
     * Edits a pending copy of the range. dates starts as the two committed Calendars. Picks
     * replace its entries with new GregorianCalendar objects set to midnight. Only OK writes them
     * back to startDate and endDate and starts a reload; closing the dialog otherwise changes
     * nothing.
     */
    public void showDateRangeDialog() {
        final Activity activity = this.activity;
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        final View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.view_dialog_rango_fecha, null, false);
        final TextView startDateView = view.findViewById(R.id.viewDatePickerStart);
        final TextView endDateView = view.findViewById(R.id.viewDatePickerEnd);
        ViewHelper.formatDate(startDate, dateFormat, startDateView);
        endDateView.setText(dateFormat.format(endDate.getTime()));
        final Calendar today = Calendar.getInstance();
        final Calendar[] dates = new Calendar[]{startDate, endDate};
        // One DatePickerDialog serves both labels. The tag on its DatePicker decides which label
        // and which dates slot a chosen day goes to.
        final DatePickerDialog datePicker = new DatePickerDialog(activity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Ignore callbacks while the picker is not shown
                        if (!view.isShown())
                            return;
                        final GregorianCalendar calendar = new GregorianCalendar(year, month, dayOfMonth);
                        final int index = (Integer) view.getTag();
                        // Tag 1 updates the start and tag 2 the end; any other tag leaves both
                        // unchanged.
                        if (index == 1) {
                            ViewHelper.formatDate(calendar, dateFormat, startDateView);
                            dates[0] = calendar;
                        } else if ((Integer) view.getTag() == 2) {
                            ViewHelper.formatDate(calendar, dateFormat, endDateView);
                            dates[1] = calendar;
                        }
                    }
                },
                today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
            DatePickerHelper.setFieldsToMaximum(today, 11, 11, 12, 12);
            DatePickerHelper.setFieldsToMaximum(today, 13, 13, 14, 14);
            DatePickerHelper.setFieldAndMinimum(today, 11,
                    DatePickerHelper.applyMaxDateAndShift(today, datePicker.getDatePicker(), 1, -1, 11),
                    12, 12);
            DatePickerHelper.setFieldsToMinimum(today, 13, 13, 14, 14);
        // The picker's lower bound is the instant held in today after the helper calls above.
        datePicker.getDatePicker().setMinDate(today.getTimeInMillis());
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.buttonOk:
                        // A start after the end keeps the dialog open and shows a toast. A start
                        // on the 10th with an end on the 5th of the same month stops here. Equal
                        // dates pass because after is strict.
                        if (dates[0].after(dates[1])) {
                            Toast.makeText(getActivity(), R.string.fecha_inicial_despues_de_final,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The pending Calendars become the committed range before formatting, so
                        // the header labels, the saved state and the new query all agree.
                        startDate = dates[0];
                        endDate = dates[1];
                        final String startDate = dateFormat.format(ReporteFormaPago.this.startDate.getTime());
                        final String endDate = dateFormat.format(ReporteFormaPago.this.endDate.getTime());
                        ReporteFormaPago.this.startDateView.setText(startDate);
                        ReporteFormaPago.this.endDateView.setText(endDate);
                        new ThreadBackgroundDataBase(startDate, endDate).execute();
                        dialog.dismiss();
                        break;
                    case R.id.viewDatePickerStart:
                        if (ReporteFormaPago.this.startDate != null) {
                            // The picker opens on the pending value, which is the last pick made
                            // in this dialog or else the committed start.
                            datePicker.getDatePicker().updateDate(dates[0].get(Calendar.YEAR),
                                    dates[0].get(Calendar.MONTH), dates[0].get(Calendar.DAY_OF_MONTH));
                        }
                        // The 1 here and the 2 below are the values that onDateSet compares the
                        // picker's tag against.
                        DatePickerHelper.showWithTag(1, datePicker.getDatePicker(), datePicker);
                        break;
                    case R.id.viewDatePickerEnd:
                        if (ReporteFormaPago.this.endDate != null) {
                            datePicker.getDatePicker().updateDate(dates[1].get(Calendar.YEAR),
                                    dates[1].get(Calendar.MONTH), dates[1].get(Calendar.DAY_OF_MONTH));
                        }
                        DatePickerHelper.showWithTag(2, datePicker.getDatePicker(), datePicker);
                        break;
                }
            }
        };
        startDateView.setOnClickListener(onClick);
        endDateView.setOnClickListener(onClick);
        view.findViewById(R.id.buttonOk).setOnClickListener(onClick);
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Each spinner change rebuilds the bars from the already loaded payments; no query runs.
     */
    @Override
    public void onItemSelected (final AdapterView parent, final View view, final int position,
                                final long id) {
        updateChart();
    }

    /**
     * Leaves the chart as it was last drawn.
     */
    @Override
    public void onNothingSelected(final AdapterView parent) {
        
    }

    /**
     * Builds one bar per payment method for the measure chosen in groupSpinner, drawing null
     * amounts as 0. It sorts the bars by key and hands them to chartController with the
     * chart_bar_compra and chart_bar_ganancia colours. Its callers, onItemSelected and
     * onPostExecute, are both main-thread callbacks.
     */
    public void updateChart() {
        if (chartController == null)
            return;
        List data = payments;
        if (data == null || data.size() < 1) {
            chartController.updateData(0, 0, null);
            return;
        }
        final List<ValueChart> collection = new ArrayList<>();
        // The position follows the label order set in onViewCreated. A position outside 0 to 3
        // leaves the bar list empty, though updateData still runs.
        switch (groupSpinner.getSelectedItemPosition()) {
            case 0:
                data = payments;
                if (data != null) {
                    final Iterator iterator = data.iterator();
                    while (iterator.hasNext()) {
                        final FormaPago formaPago = (FormaPago) iterator.next();
                        // The name is passed as both of the first two ValueChart arguments.
                        collection.add(new ValueChart(formaPago.getNombre(), formaPago.getNombre(),
                               formaPago.getVentas() == null ? 0 : formaPago.getVentas(), null));
                    }
                    break;
                }
                break;
            case 1:
                data = payments;
                if (data != null) {
                    for (final FormaPago formaPago : (List<FormaPago>) data)
                        collection.add(new ValueChart(formaPago.getNombre(), formaPago.getNombre(),
                                formaPago.getCompras() == null ? 0 : formaPago.getCompras(), null));
                    break;
                }
                break;
            case 2:
                data = payments;
                if (data != null) {
                    for (final FormaPago formaPago : (List<FormaPago>) data)
                        collection.add(new ValueChart(formaPago.getNombre(), formaPago.getNombre(),
                                formaPago.getIngresosExtras() == null ? 0 : formaPago.getIngresosExtras(), null));
                    break;
                }
                break;
            case 3:
                data = payments;
                if (data != null) {
                    for (final FormaPago formaPago : (List<FormaPago>) data)
                        collection.add(new ValueChart(formaPago.getNombre(), formaPago.getNombre(),
                                formaPago.getGastosExtras() == null ? 0 : formaPago.getGastosExtras(), null));
                    break;
                }
                break;
        }
        // Sorting by key keeps the bar order independent of the grid sort, even though payments is
        // the grid's list.
        Collections.sort(collection, new Comparator<ValueChart>() {
            @Override
            public int compare(ValueChart vg1, ValueChart vg2) {
                return vg1.key.compareTo(vg2.key);
            }
        });
        chartController.updateData(getActivity().getColor(R.color.chart_bar_compra),
                getActivity().getColor(R.color.chart_bar_ganancia), collection);
    }

    /**
     * Grid adapter over items, which onPostExecute sets to the query result and the sort dialog
     * reorders in place. A null list counts as zero rows.
     */
    public class Adapatador extends BaseAdapter {
        public List<FormaPago> items;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * There is no range or null check here. getCount keeps the grid within the rows that
         * exist.
         */
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id names a different row after a re-sort.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old texts, so each field below is written again for the
            // current item.
            if (convertView == null)
                convertView = ViewHelper.inflateView(parent,
                        R.layout.view_item_gridview_reporte_forma_pago, parent, false);
            final FormaPago item = items.get(position);
            final TextView tvItemName = convertView.findViewById(R.id.tvItemName);
            tvItemName.setText(item.getNombre());
            final TextView tvBalance = convertView.findViewById(R.id.tvBalance);
            // Balance always goes through the formatter. The four amounts below show a literal 0.0
            // when null, without formatting.
            tvBalance.setText(getString(R.string.balance) + ": " + currencySymbol
                    + formatter.format.format(item.getBalance()));
            // Each ViewHelper call gets the TextView returned by the one before it, chaining
            // sales, purchases, extra income and then extra expenses.
            final TextView tvSales = (TextView) ViewHelper.setTextAndFindView(currencySymbol,
                    item.getVentas() == null ? "0.0"
                    : formatter.format.format(item.getVentas()), convertView.findViewById(R.id.tvSales),
                    convertView, R.id.textSales);
            final TextView tvPurchases = (TextView) ViewHelper.setTextAndFindView(currencySymbol,
                    item.getCompras() == null ? "0.0"
                    : formatter.format.format(item.getCompras()), tvSales,
                    convertView, R.id.textPurchases);
            final TextView tvIngreso = (TextView) ViewHelper.setTextAndFindView(currencySymbol,
                    item.getIngresosExtras() == null ? "0.0"
                    : formatter.format.format(item.getIngresosExtras()), tvPurchases, convertView,
                    R.id.textIncome);
            ViewHelper.setTextConcat(currencySymbol, item.getGastosExtras() == null ? "0.0"
                            : formatter.format.format(item.getGastosExtras()),
                    tvIngreso);
            return convertView;
        }
    }

    /**
     * One load for a fixed pair of yyyy-MM-dd strings. The final fields keep a running task on the
     * range it started with, even if the dialog commits a new range meanwhile.
     */
    public class ThreadBackgroundDataBase extends AsyncTask<Void, Void, List<FormaPago>> {
        public final String startDate, endDate;

        public ThreadBackgroundDataBase(final String startDate, final String endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
        }

        /**
         * Recording this in task before showing the dialog lets onDestroyView cancel the load and
         * dismiss the dialog if the view goes away first.
         */
        @Override
        public void onPreExecute() {
            task = this;
            progressDialog.show();
        }

        @Override
        public List<FormaPago> doInBackground(final Void... params) {
            return payments = controller.findPaymentTotals(startDate, endDate);
        }

        @Override
        public void onPostExecute(final List<FormaPago> result) {
            progressDialog.dismiss();
            emptyView.setVisibility(result == null || result.size() == 0 ?
                    View.VISIBLE : View.GONE);
            adapter.items = result;
            adapter.notifyDataSetChanged();
            updateChart();
        }
    }
}
