/*
 * Shows a per-label summary of quantity, sales and profit for a date range, as a list under a
 * header with the two dates and an optional bar chart. Each load runs the EtiquetaController query
 * in a ThreadBackgroundDataBase task. When the task finishes, it hands the rows to the adapter and
 * the chart. The list in adapter.items is shared: the sort dialog reorders it in place, and PDF
 * export and the chart read it. onCreateView must build dateFormat, controller and progressDialog
 * before onViewCreated builds the header and onViewStateRestored sets the dates and starts the
 * first load.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.reportes.grafico.BarChartController;
import com.solsavel.minegocio.fragment.reportes.grafico.ValueChart;
import com.solsavel.minegocio.modelo.EtiquetaController;
import com.solsavel.minegocio.modelo.EtiquetaController.EtiquetaInfo;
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
import java.util.List;
import java.util.Locale;

import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;
import unnamed.CollectionFactory;

public class ReporteEtiqueta extends Fragment {
    /**
     * Stays null when the chart setting is off, so onPostExecute must check it before drawing.
     */
    public BarChartController chartController;

    public TextView emptyView;
    public Adapatador adapter;
    public EtiquetaController controller;
    public ProgressDialog progressDialog;
    /**
     * Holds the most recently started load; it is set in onPreExecute and cancelled in
     * onDestroyView.
     */
    private ThreadBackgroundDataBase task;
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
     */
    public Activity activity;
    public FormatoDecimal formatter;

    /**
     * The committed range: startDate and endDate change only on restore or when the filter dialog
     * is accepted, never while picking.
     */
    public Calendar startDate;
    public Calendar endDate;

    public TextView startDateView;
    public TextView endDateView;

    /**
     * Locale.US keeps the yyyy-MM-dd text in ASCII digits, because the same strings go to the
     * query, the header and the PDF.
     */
    public SimpleDateFormat dateFormat;

    public String currency;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Any context that is not an Activity goes to
            // CollectionFactory.throwClassCastException instead of being stored.
            activity = (Activity) context;
        } catch (ClassCastException e) {
            CollectionFactory.throwClassCastException();
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Ids 100 (sort), 200 (PDF) and 300 (filter) are the values matched in
        // onOptionsItemSelected.
        menu.add(0, 100, 100, R.string.orden)
                .setIcon(R.mipmap.im_ordenar).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 200, 200, "pdf")
                .setIcon(R.mipmap.im_exportar).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 300, 300, R.string.filtro)
                .setIcon(R.mipmap.im_filtro).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is never invoked and the three actions do not
        // appear.
        setHasOptionsMenu(true);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.mensaje_espere));
        // The wait dialog cannot be dismissed by the user. Only onPostExecute or onDestroyView
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        controller = new EtiquetaController();
        // Uses the activity captured in onAttach, which runs before onCreateView.
        controller.context = activity;

        // Number format and currency symbol are read once per view and reused by every row and by
        // the chart.
        formatter = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        currency = AppConfig.getSimboloMoneda(activity);

        return inflater.inflate(R.layout.fragment_reportes, container, false);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onPostExecute from running on views that are gone; false lets a running
        // query finish instead of interrupting it.
        if (task != null) task.cancel(false);
        // Dismissed here so a dialog that is still open does not outlive the view.
        progressDialog.dismiss();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Sort dialog; the index of the picked option selects the comparator below.
        if (item.getItemId() == 100) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String[] options = new String[]{getString(R.string.alfabetico), getString(R.string.cantidad),
                    getString(R.string.ventas), getString(R.string.ganancia)};

            builder.setTitle(R.string.ordenar_por);
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sorts the adapter's own list in place, so a later PDF export uses this
                    // order; the chart keeps its own sorted copy.
                    List<EtiquetaInfo> list = adapter.items;

                    if (list == null || list.size() == 0) {
                        return;
                    }
                    switch (which) {
                        case 0:
                            Collections.sort(list, new Comparator<EtiquetaInfo>() {
                                @Override
                                public int compare(EtiquetaInfo lhs, EtiquetaInfo rhs) {
                                    // A null label sorts as an empty string, so it comes first;
                                    // compareTo is case-sensitive, so uppercase labels sort before
                                    // lowercase.
                                    String etiquetaLhs = lhs.etiqueta == null ? "" : lhs.etiqueta;
                                    String etiquetaRhs = rhs.etiqueta == null ? "" : rhs.etiqueta;

                                    return etiquetaLhs.compareTo(etiquetaRhs);
                                }
                            });
                            break;

                        case 1:
                            Collections.sort(list, new Comparator<EtiquetaInfo>() {
                                @Override
                                public int compare(EtiquetaInfo o1, EtiquetaInfo o2) {
                                    // Multiplying by -1 gives descending order: with quantities 5
                                    // and 2, Double.compare gives 1, negated to -1, so 5 comes
                                    // first.
                                    return Double.compare(o1.cantidad, o2.cantidad) * -1;
                                }
                            });
                            break;

                        case 2:
                            Collections.sort(list, new Comparator<EtiquetaInfo>() {
                                @Override
                                public int compare(EtiquetaInfo o1, EtiquetaInfo o2) {
                                    return Double.compare(o1.ventas, o2.ventas) * -1;
                                }
                            });
                            break;

                        case 3:
                            Collections.sort(list, new Comparator<EtiquetaInfo>() {
                                @Override
                                public int compare(EtiquetaInfo o1, EtiquetaInfo o2) {
                                    return Double.compare(o1.ganancia, o2.ganancia) * -1;
                                }
                            });
                            break;
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            builder.show();
            return true;
        } else if (item.getItemId() == 300) {
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reporte, null, false);
            final TextView dateStartView = (TextView) view.findViewById(R.id.txvInicio);
            final TextView dateEndView = (TextView) view.findViewById(R.id.txvFinal);

            ViewHelper.formatDate(startDate, dateFormat, dateStartView);
            dateEndView.setText(dateFormat.format(endDate.getTime()));

            final Calendar calendar = Calendar.getInstance();
            // Starts as the committed Calendar objects; onDateSet replaces the elements with new
            // objects, so it never mutates startDate or endDate.
            final Calendar[] calendars = new Calendar[]{startDate, endDate};
            final DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Ignores the callback unless the picker is on screen.
                    if (!view.isShown()) {
                        return;
                    }
                    GregorianCalendar newDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                    // The picker's tag tells which date is being edited: 1 start, 2 end.
                    int tag = (Integer) view.getTag();

                    if (tag == 1) {
                        ViewHelper.formatDate(newDate, dateFormat, dateStartView);
                        calendars[0] = newDate;
                    } else if ((Integer) view.getTag() == 2) {
                        ViewHelper.formatDate(newDate, dateFormat, dateEndView);
                        calendars[1] = newDate;
                    }
                }

            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            DatePickerHelper.setFieldsToMaximum(calendar,
                    Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.MINUTE);
            DatePickerHelper.setFieldsToMaximum(calendar,
                    Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
            // After these DatePickerHelper calls, the millis of calendar become the picker's
            // earliest selectable date.
            DatePickerHelper.setFieldAndMinimum(calendar, Calendar.HOUR_OF_DAY,
                    DatePickerHelper.applyMaxDateAndShift(calendar, datePickerDialog.getDatePicker(), 1, -1, Calendar.HOUR_OF_DAY), Calendar.MINUTE, Calendar.MINUTE);
            DatePickerHelper.setFieldsToMinimum(calendar, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.txvInicio:
                            if (startDate != null) {
                                // Moves the picker to the pending start choice, so it opens on the
                                // current selection rather than today.
                                datePickerDialog.getDatePicker().updateDate(calendars[0].get(Calendar.YEAR),
                                        calendars[0].get(Calendar.MONTH), calendars[0].get(Calendar.DAY_OF_MONTH));
                            }
                            DatePickerHelper.showWithTag(1, datePickerDialog.getDatePicker(), datePickerDialog);
                            break;

                        case R.id.txvFinal:
                            if (endDate != null) {
                                datePickerDialog.getDatePicker().updateDate(calendars[1].get(Calendar.YEAR),
                                        calendars[1].get(Calendar.MONTH), calendars[1].get(Calendar.DAY_OF_MONTH));
                            }
                            DatePickerHelper.showWithTag(2, datePickerDialog.getDatePicker(), datePickerDialog);
                            break;

                        case R.id.btnAceptar:
                            // Equal dates are allowed; if start is after end, a toast is shown and
                            // the dialog stays open with nothing committed.
                            if (calendars[0].after(calendars[1])) {
                                Toast.makeText(getActivity(), R.string.mensaje_fecha_incorrecta, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Commits the pending dates and updates the header, then starts a new
                            // load, which replaces task in onPreExecute.
                            startDate = calendars[0];
                            endDate = calendars[1];

                            final String startDateText = dateFormat.format(startDate.getTime());
                            final String endDateText = dateFormat.format(endDate.getTime());

                            startDateView.setText(startDateText);
                            endDateView.setText(endDateText);

                            new ThreadBackgroundDataBase(startDateText, endDateText).execute();
                            dialog.dismiss();
                            break;
                    }
                }
            };
            dateStartView.setOnClickListener(onClickListener);
            dateEndView.setOnClickListener(onClickListener);
            view.findViewById(R.id.btnAceptar).setOnClickListener(onClickListener);
            dialog.setView(view);
            dialog.show();
        } else if (item.getItemId() == 200) {
            ReportePDF pdf = new ReportePDF(getActivity());
            try {
                // The header texts always hold the committed dates, so the PDF range matches the
                // rows in adapter.items, in their current sort order.
                String startDateText = startDateView.getText().toString();
                String endDateText = endDateView.getText().toString();

                pdf.buildLabelReport(startDateText, endDateText, adapter.items);
            } catch (Exception e) {
                Mensaje.showMessage(activity, null, R.string.mensaje_generar_pdf_error, null);
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Calendar is Serializable, so the dates go into the Bundle as they are and are read back
        // under the same keys in onViewStateRestored.
        outState.putSerializable("fecha_inicial", startDate);
        outState.putSerializable("fecha_final", endDate);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Added as a grid header, so the dates and the chart scroll together with the rows.
        View vg = LayoutInflater.from(getActivity()).inflate(R.layout.header_reportes, null, false);
        startDateView = (TextView) vg.findViewById(R.id.txvFechaInicio);
        endDateView = (TextView) vg.findViewById(R.id.txvFechaFinal);
        emptyView = (TextView) view.findViewById(R.id.emptyView);

        adapter = new Adapatador();
        HeaderGridView gridView = (HeaderGridView) view.findViewById(R.id.gridView);
        gridView.addHeaderView(vg);
        gridView.setAdapter(adapter);

        // With the chart setting off, chartController stays null and the chart view is hidden.
        if (AppConfig.getGraficaReporte(activity)) {
            chartController = new BarChartController(currency, formatter);
            chartController.setupChart((BarChart) vg.findViewById(R.id.barChart));
        } else {
            vg.findViewById(R.id.barChart).setVisibility(View.GONE);
        }
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onViewCreated, so the header views exist and can receive the dates.
        super.onViewStateRestored(savedInstanceState);

        // With no saved state, the range is one month back to today, both with seconds and
        // milliseconds set to zero; for example, today the 15th gives a start on the 15th of the
        // previous month.
        if (savedInstanceState == null) {
            Calendar calendar = CalendarFactory.createWithFields(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MONTH, -1);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.set(Calendar.HOUR_OF_DAY, 0);
            calendar2.set(Calendar.MINUTE, 0);
            calendar2.set(Calendar.SECOND, 0);
            calendar2.set(Calendar.MILLISECOND, 0);

            startDate = calendar;
            endDate = calendar2;
        } else {
            startDate = (Calendar) savedInstanceState.getSerializable("fecha_inicial");
            endDate = (Calendar) savedInstanceState.getSerializable("fecha_final");
        }

        final String startDateText = dateFormat.format(startDate.getTime());
        final String endDateText = dateFormat.format(endDate.getTime());

        startDateView.setText(startDateText);
        endDateView.setText(endDateText);
        // Every create or restore starts a fresh load for the current range.
        new ThreadBackgroundDataBase(startDateText, endDateText).execute();
    }

    /**
     * Adapter over the rows in items; a null list shows no rows.
     */
    public class Adapatador extends BaseAdapter {
        public List<EtiquetaInfo> items;

        @Override
        public final int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public final Object getItem(int position) {
            // Only called for positions below getCount, so items is non-null here.
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given and inflates a new one only otherwise.
            if (convertView == null) {
                convertView = ViewHelper.inflateView(parent, R.layout.item_reporte, parent, false);
            }
            EtiquetaInfo info = (EtiquetaInfo) getItem(position);
            TextView textView;

            textView = (TextView) convertView.findViewById(R.id.txvName);
            // A null or empty label is shown as the unknown text instead of a blank name.
            textView.setText(info.etiqueta == null || info.etiqueta.equals("") ?
                    getString(R.string.desconocido) : info.etiqueta);

            textView = (TextView) convertView.findViewById(R.id.txvCantidad);
            textView.setText(formatter.format.format(info.cantidad) + "");

            textView = (TextView) convertView.findViewById(R.id.txvPrecioMonto);
            // The view returned by setTextAndFindView receives the profit text with the currency
            // symbol.
            textView = (TextView) ViewHelper.setTextAndFindView(currency, formatter.format.format(info.ventas), textView, convertView, R.id.txvGanaciaMonto);
            ViewHelper.setTextConcat(currency, formatter.format.format(info.ganancia), textView);
            return convertView;
        }
    }

    /**
     * Loads one summary for the range given as yyyy-MM-dd strings; it must be created and executed
     * on the UI thread.
     */
    public class ThreadBackgroundDataBase extends AsyncTask<Void, Void, List<EtiquetaInfo>> {
        public final String startDate;
        public final String endDate;

        public ThreadBackgroundDataBase(String dateStart, String dateEnd) {
            startDate = dateStart;
            endDate = dateEnd;
        }

        @Override
        public final List<EtiquetaInfo> doInBackground(Void... voids) {
            // Runs on a worker thread, so it touches only the controller and not any view.
            return controller.getResumenEtiquetas(startDate, endDate);
        }

        @Override
        public final void onPostExecute(List<EtiquetaInfo> list) {
            progressDialog.dismiss();

            // Shows the empty message when the query returned null or no rows.
            emptyView.setVisibility(list == null || list.size() == 0 ? View.VISIBLE : View.GONE);
            adapter.items = list;
            adapter.notifyDataSetChanged();

            // Stops here when the chart is off or the fragment is detached, since drawing needs
            // getActivity for the colors.
            if (chartController == null || getActivity() == null) {
                return;
            }
            if (adapter.items == null || adapter.items.size() < 1) {
                // Clears the chart when there are no rows.
                chartController.updateData(0, 0, null);
                return;
            }
            List<ValueChart> valores = new ArrayList<>();
            for (EtiquetaInfo i : adapter.items) {
                // The label is used for both of the first two arguments, followed by sales and
                // profit.
                valores.add(new ValueChart(i.etiqueta, i.etiqueta, i.ventas, i.ganancia));
            }
            // Sorts ascending by ValueChart.value, so the last entries hold the largest values.
            Collections.sort(valores, new Comparator<ValueChart>() {
                @Override
                public int compare(ValueChart o1, ValueChart o2) {
                    return Double.compare(o1.value, o2.value);
                }
            });
            // Keeps only the 30 largest: with 45 labels, subList(15, 45) keeps indices 15 to 44.
            if (valores.size() > 30) {
                valores = valores.subList(valores.size() - 30, valores.size());
            }
            chartController.updateData(getActivity().getColor(
                    R.color.Red), getActivity().getColor(R.color.Green), valores);
        }

        @Override
        public final void onPreExecute() {
            // Assigned on the UI thread before doInBackground, so onDestroyView always cancels the
            // latest load.
            task = this;
            progressDialog.show();
        }
    }
}
