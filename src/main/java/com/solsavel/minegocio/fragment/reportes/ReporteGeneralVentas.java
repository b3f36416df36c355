/*
 * Shows a report of sales, purchases, extra incomes and expenses, and payroll over a date range,
 * and derives gross income, total outflow and a balance from them. onViewCreated wires the views
 * and starts RequestBD, which loads the four summaries off the main thread and writes them into
 * the TextViews. When the chart is enabled, RequestBD then starts LineChartRequestBD to fill the
 * line chart. The range is held in startDate and endDate, which only the filter dialog replaces,
 * and each started task is kept in tareas so onDestroyView can cancel it. The PDF export copies
 * the text on screen, so it reflects the last completed query.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.reportes.grafico.LineChartController;
import com.solsavel.minegocio.fragment.reportes.grafico.ValueChart;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.EmpleadoController;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

/**
 * Registered as the click listener of the two icons, the change listener of both checkboxes and
 * the selection listener of the chart spinner; each callback tells its source apart by view id or
 * by comparing references.
 */
public class ReporteGeneralVentas extends Fragment  implements View.OnClickListener,  CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Only RequestBD.onPostExecute writes these views, and the summary field it puts into each one
     * does not always match the view's name; go by that method when tracing a value.
     */
    public TextView salesTotal, salesCash,  salesCredit, salesCount, salesReturns, salesTaxes, salesNet;
    public TextView extraTotal, extraCash,  extraCount, extraIncome, extraIncomeCash, extraExpenseNet,
            extraPayments, extraPaymentsCash,  extraExpenseCount, extraExpenseTotal, extraExpenseCash,
            extraNet;
    public TextView purchasesTotal, purchasesCash,  purchasesCount, purchasesNet, purchasesCredit, purchasesTaxes;
    public TextView salesIncomeTotal, salesIncomeCredit,employeeTotal;
    public TextView startDateView, endDateView;
    public TextView grossIncome, totalIncome, balance;

    public FormatoDecimal decimalFormatter;
    /**
     * The current report range. onSaveInstanceState stores it, and the filter dialog assigns new
     * Calendar objects instead of changing these ones.
     */
    public Calendar startDate, endDate;
    public String currencySymbol;

    /**
     * Locale.US keeps the digits of yyyy-MM-dd the same on any device. The labels, every query and
     * the Details intent take strings in this pattern.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Both task types share this one dialog. Each shows it in onPreExecute and dismisses it in
     * onPostExecute, so chaining a chart task after RequestBD shows it again.
     */
    public ProgressDialog progressDialog;
    /**
     * Tasks that have started and not yet finished. Each task adds itself in onPreExecute and
     * removes itself in onPostExecute.
     */
    private final List<AsyncTask<?, ?, ?>> tareas = new ArrayList<>();

    /**
     * Picks which set of queries RequestBD runs. Its state is stored in preferences and read back
     * in onViewCreated.
     */
    public CheckBox newReportCheck;

    public CheckBox detailedCheck;
    /**
     * typeSpinner, chartController and detailedCheck are assigned only when the chart is enabled
     * and stay null otherwise; chart paths test chartController before starting a chart task.
     */
    public Spinner typeSpinner;
    public LineChartController chartController;
    public EmpleadoController employeeController;

    public ReporteGeneralVentas() {}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the chosen range across recreation, so the restored fragment reloads the same
        // period instead of the default one.
        outState.putSerializable("fecha_inicial", startDate);
        outState.putSerializable("fecha_final", endDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without this, onCreateOptionsMenu is not called and the PDF and filter items never
        // appear.
        setHasOptionsMenu(true);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.consultando_datos));
        // The user cannot close the dialog; only a task's onPostExecute or onDestroyView dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        currencySymbol = AppConfig.getSimboloMoneda(getActivity());
        decimalFormatter = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));
        // A first launch gets a default range of one month back up to today; a recreated fragment
        // gets the saved range.
        if (savedInstanceState == null) {
            startDate = CalendarFactory.createWithFields(Calendar.HOUR_OF_DAY, 0,Calendar.MINUTE, 00);
            // Seconds and milliseconds are cleared so the start sits on a whole minute before it
            // is moved back one month.
            startDate.set(Calendar.SECOND, 00);
            startDate.set(Calendar.MILLISECOND, 0);
            startDate.add(Calendar.MONTH, -1);
            // The end of the range is the current day, with only its clock fields changed.
            endDate = Calendar.getInstance();
            endDate.set(Calendar.HOUR, 00);
            endDate.set(Calendar.MINUTE, 0);
            endDate.set(Calendar.SECOND, 00);
        } else {
            // The casts rely on these keys holding the Calendars written by onSaveInstanceState.
            startDate = (Calendar) savedInstanceState.getSerializable("fecha_inicial");
            endDate = (Calendar) savedInstanceState.getSerializable("fecha_final");
        }
        // RequestBD calls this controller from its background thread to get the payroll total.
        employeeController = new EmpleadoController(getActivity());
        return inflater.inflate(R.layout.fragment_reporte_general, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        salesTotal = view.findViewById(R.id.textview_total);
        salesCash = view.findViewById(R.id.textview_cash);
        salesCredit = view.findViewById(R.id.textview_total_credit);
        salesCount = view.findViewById(R.id.textview_count);
        salesReturns = view.findViewById(R.id.textview_returns);
        salesTaxes = view.findViewById(R.id.textview_taxes);
        salesNet = view.findViewById(R.id.textview_net);

        purchasesTotal = view.findViewById(R.id.textview_total_compras);
        purchasesCash = view.findViewById(R.id.textview_cash_compras);
        purchasesCount = view.findViewById(R.id.textview_count_compras);
        purchasesTaxes = view.findViewById(R.id.textview_taxes_compras);
        purchasesNet = view.findViewById(R.id.textview_net_compras);
        purchasesCredit = view.findViewById(R.id.textview_total_credit_compras);

        extraTotal = view.findViewById(R.id.textview_total_extra);
        extraCash = view.findViewById(R.id.textview_cash_extra);
        extraCount = view.findViewById(R.id.textview_count_extra);
        extraIncome = view.findViewById(R.id.textview_income);
        extraIncomeCash = view.findViewById(R.id.textview_income_cash);
        extraExpenseNet = view.findViewById(R.id.textview_extra_net);
        extraPayments = view.findViewById(R.id.textview_payments);
        extraPaymentsCash = view.findViewById(R.id.textview_payments_cash);
        extraExpenseCount = view.findViewById(R.id.textview_payments_count);
        extraExpenseTotal = view.findViewById(R.id.textview_payments_total);
        extraExpenseCash = view.findViewById(R.id.textview_payments_entered_cash);
        extraNet = view.findViewById(R.id.textview_extra_gasto_net);

        salesIncomeTotal = view.findViewById(R.id.textview_income_total);
        salesIncomeCredit = view.findViewById(R.id.textview_income_total_credit);

        startDateView = view.findViewById(R.id.textview_start_date);
        endDateView = view.findViewById(R.id.textview_end_date);

        grossIncome = view.findViewById(R.id.textview_gross_income);
        totalIncome = view.findViewById(R.id.textview_total_income);
        balance = view.findViewById(R.id.textview_balance);

        // The stored flag defaults to true, so the first run uses the newer queries. The box is
        // checked before its listener is attached, so restoring the state does not start an extra
        // query.
        SharedPreferences sp = getActivity().getSharedPreferences("config", 0);
        newReportCheck = view.findViewById(R.id.check_new_report);
        newReportCheck.setChecked(sp.getBoolean("new_reporte_general", true));
        newReportCheck.setOnCheckedChangeListener(this);

        employeeTotal = view.findViewById(R.id.textview_total_nomina);

        view.findViewById(R.id.imageview_export_detalles).setOnClickListener(this);
        view.findViewById(R.id.imageview_info_reporte).setOnClickListener(this);

        // The labels start from the current range; after that, only the filter dialog's OK button
        // updates them.
        Date date = startDate.getTime();
        String s = dateFormat.format(date);
        date = endDate.getTime();
        String e = dateFormat.format(date);
        startDateView.setText(s);
        endDateView.setText(e);

        // With the chart turned off in AppConfig, its views are hidden and chartController stays
        // null, which turns every chart request into a no-op.
        if (AppConfig.getGraficaReporte(getActivity())) {
            typeSpinner = view.findViewById(R.id.spinner_grafica);
            // The order of these four entries is the position the switch in
            // LineChartRequestBD.doInBackground tests.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[]{
                    getString(R.string.ventas), getString(R.string.compras),
                    getString(R.string.ganancia_bruta), getString(R.string.nomina)
            });
            typeSpinner.setAdapter(adapter);
            typeSpinner.setOnItemSelectedListener(this);
            String coin = AppConfig.getSimboloMoneda(getActivity());
            chartController = new LineChartController(
                    coin, new FormatoDecimal(AppConfig.getTipoFormato(getActivity()))
            );
            LineChart line = view.findViewById(R.id.line_chart);
            chartController.setupChart(line);
            detailedCheck = view.findViewById(R.id.check_grafico);
            detailedCheck.setOnCheckedChangeListener(this);
            // Tints the spinner background, including its arrow, black with SRC_ATOP.
            Drawable icon = typeSpinner.getBackground();
            icon.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP);
        } else {
            view.findViewById(R.id.check_grafico).setVisibility(View.GONE);
            view.findViewById(R.id.line_chart).setVisibility(View.GONE);
            view.findViewById(R.id.spinner_container).setVisibility(View.GONE);
        }
        // First load of the report. When it finishes it starts the chart load itself, if the chart
        // is enabled.
        new RequestBD(dateFormat.format(startDate.getTime()), dateFormat.format(endDate.getTime())).
                execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) lets a running doInBackground finish, but AsyncTask then skips
        // onPostExecute, so no callback writes into views that no longer exist.
        for (AsyncTask<?, ?, ?> tarea : tareas) {
            tarea.cancel(false);
        }
        tareas.clear();
        // Closing the dialog here keeps a window from outliving the view when the view is
        // destroyed mid-query.
        progressDialog.dismiss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Ids 200 and 300 are the values onOptionsItemSelected matches; the number after each id
        // sets its order in the menu.
        menu.add(Menu.NONE, 200, 200, "pdf")
                .setIcon(R.drawable.ic_pdf)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(Menu.NONE, 300, 300,R.string.filtrar)
                .setIcon(R.drawable.ic_filter)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Filter dialog for the range. The local TextViews below hide the fields of the same name,
        // so the fields are reached through this or ReporteGeneralVentas.this.
        if (item.getItemId() == 300) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            View dialogView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.component_desde_hasta_calendario, null, false
            );
            TextView startDate = dialogView.findViewById(R.id.textview_start_date),
                    endDate = dialogView.findViewById(R.id.textview_end_date);
            ViewHelper.formatDate(this.startDate, dateFormat, startDate);
            endDate.setText(dateFormat.format(this.endDate.getTime()));
            Calendar now = Calendar.getInstance();

            // Pending choices: slot 0 is the start and slot 1 the end. They begin as the current
            // range objects. onDateSet puts new GregorianCalendar instances in the slots instead
            // of changing them, so the fragment's range changes only when OK is pressed.
            final Calendar[] calendars = {this.startDate, this.endDate};
            DatePickerDialog dialog1 = new DatePickerDialog(
                    getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            SimpleDateFormat format = dateFormat;
                            // The callback only acts while the picker is on screen.
                            if (datePicker.isShown()) {
                                GregorianCalendar data = new GregorianCalendar(year, month, day);
                                // The tag set by showWithTag says which field is being edited: 1
                                // for the start, 2 for the end. The new calendar is at midnight of
                                // the picked day.
                                if ((Integer)datePicker.getTag() == 1) {
                                    ViewHelper.formatDate(data, format, startDate);
                                    calendars[0] = data;
                                } else if ((Integer)datePicker.getTag() == 2) {
                                    ViewHelper.formatDate(data, format, endDate);
                                    calendars[1] = data;
                                }
                            }
                        }
                    },
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH));
            // These DatePickerHelper calls all work on the same `now` Calendar in sequence, and
            // the minimum date set on the picker below is read from it afterwards, so their order
            // matters.
            DatePickerHelper.setFieldsToMaximum(now, Calendar.HOUR_OF_DAY, 11, Calendar.MINUTE, 12);
            DatePickerHelper.setFieldsToMaximum(now, Calendar.SECOND, 13, Calendar.MILLISECOND, 14);

            int nextDay = DatePickerHelper.applyMaxDateAndShift(now, dialog1.getDatePicker(), 1, -1, 11);
            DatePickerHelper.setFieldAndMinimum(now, Calendar.HOUR_OF_DAY, nextDay, Calendar.MINUTE, 12);
            DatePickerHelper.setFieldsToMinimum(now, Calendar.SECOND, 13, Calendar.MILLISECOND, 14);

            dialog1.getDatePicker().setMinDate(now.getTimeInMillis());
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleDateFormat format = dateFormat;
                    switch (view.getId()) {
                        case R.id.btn_ok:
                            // A start later than the end is rejected and the dialog stays open; an
                            // equal start and end is accepted. For example, picking the 10th as
                            // start and the 5th as end shows the toast.
                            if (calendars[0].after(calendars[1])) {
                                Toast.makeText(getActivity(), R.string.fecha_final_mayor,
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Commits the pending calendars, updates the labels and reloads the
                            // whole report with the new strings. The reload also refreshes the
                            // chart through RequestBD.
                            ReporteGeneralVentas.this.startDate = calendars[0];
                            ReporteGeneralVentas.this.endDate = calendars[1];
                            String start = format.format(ReporteGeneralVentas.this.startDate.getTime());
                            String end = format.format(ReporteGeneralVentas.this.endDate.getTime());
                            startDateView.setText(start);
                            endDateView.setText(end);
                            new RequestBD(start, end).execute();
                            dialog.dismiss();
                            return;
                        case R.id.textview_start_date:
                            // Opens the picker on the pending start, which may differ from the
                            // committed one if it was already changed in this dialog.
                            if (ReporteGeneralVentas.this.startDate != null) {
                                Calendar calendar = calendars[0];
                                dialog1.getDatePicker().updateDate(
                                        calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH)
                                );
                            }
                            // Tag 1 makes onDateSet write the result into slot 0.
                            DatePickerHelper.showWithTag(1, dialog1.getDatePicker(), dialog1);
                            return;
                        case R.id.textview_end_date:
                            if (ReporteGeneralVentas.this.endDate != null) {
                                Calendar calendar = calendars[1];
                                dialog1.getDatePicker().updateDate(
                                        calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH)
                                );
                            }
                            // Tag 2 makes onDateSet write the result into slot 1.
                            DatePickerHelper.showWithTag(2, dialog1.getDatePicker(), dialog1);
                    }
                }
            };

            startDate.setOnClickListener(listener);
            endDate.setOnClickListener(listener);
            dialogView.findViewById(R.id.btn_ok).setOnClickListener(listener);
            dialog.setView(dialogView);
            dialog.show();
            return true;
        } else if (item.getItemId() == 200) {
            exportPdf();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        // Only the first result is checked. A grant for request 8976 retries the export; an empty
        // or denied result shows the denial message for any request code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 8976) {
                exportPdf();
            }
        } else {
            Mensaje.showMessage(getActivity(), null, R.string.permiso_grant_denegado, null);
        }
    }

    /**
     * Builds the PDF from the strings the views show, so running it before the first query
     * finishes exports their current text. The argument order follows the parameters of
     * drawFormattedReport. Any exception is only printed, so a failed export shows the user
     * nothing.
     */
    public void exportPdf() {
        SimpleDateFormat format = dateFormat;
        ReportePDF reporte = new ReportePDF(getActivity());
        try {
            String startDate = format.format(this.startDate.getTime());
            String endDate = format.format(this.endDate.getTime());
            // The title reads "de <start> a <end>" with both dates in the yyyy-MM-dd pattern.
            reporte.drawFormattedReport(
                    getString(R.string.de) + " " + startDate + " " + getString(R.string.a)
                            + " " + endDate,
                    grossIncome.getText().toString(), totalIncome.getText().toString(),
                    balance.getText().toString(),
                    salesTotal.getText().toString(), salesCash.getText().toString(),
                    salesCredit.getText().toString(), salesCount.getText().toString(),
                    salesReturns.getText().toString(), salesTaxes.getText().toString(),
                    salesNet.getText().toString(),

                    purchasesTotal.getText().toString(), purchasesCash.getText().toString(),
                    purchasesCount.getText().toString(), purchasesCredit.getText().toString(),
                    purchasesTaxes.getText().toString(), purchasesNet.getText().toString(),

                    extraTotal.getText().toString(), extraCash.getText().toString(),
                    extraCount.getText().toString(), extraIncome.getText().toString(),
                    extraIncomeCash.getText().toString(), extraExpenseNet.getText().toString(),
                    extraPayments.getText().toString(), extraPaymentsCash.getText().toString(),
                    extraExpenseCount.getText().toString(), extraExpenseTotal.getText().toString(),
                    extraExpenseCash.getText().toString(), extraNet.getText().toString(),

                    employeeTotal.getText().toString()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Opens the Details activity, passing 30 as the fragment extra and the range as yyyy-MM-dd
        // strings under the same keys used for the saved state.
        if (view.getId() == R.id.imageview_export_detalles) {
            Date date = startDate.getTime();
            String d1 = dateFormat.format(date);
            date = endDate.getTime();
            String d2 = dateFormat.format(date);
            Intent intent = new Intent(getActivity(), Details.class);
            intent.putExtra("fragment", 30);
            intent.putExtra("fecha_inicial", d1);
            intent.putExtra("fecha_final", d2);
            startActivity(intent);
        } else if (view.getId() == R.id.imageview_info_reporte) {
            Mensaje.showMessage(getActivity(), null, R.string.neto_descripcion, null);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        SimpleDateFormat dateFormat = this.dateFormat;
        // Saves the mode under new_reporte_general and reloads the whole report, because the mode
        // changes which summary queries run.
        if (compoundButton == newReportCheck) {
            getActivity().getSharedPreferences("config", 0)
                    .edit()
                    .putBoolean("new_reporte_general", b)
                    .apply();
            new RequestBD(dateFormat.format(startDate.getTime()), dateFormat.format(endDate.getTime()))
                    .execute();
        } else if (compoundButton == detailedCheck) {
            Log.d("traza", "check ");
            String start = dateFormat.format(startDate.getTime());
            String end = dateFormat.format(endDate.getTime());
            if (chartController != null) new LineChartRequestBD(start, end).execute();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        Log.d("traza","spinner ");
        SimpleDateFormat dateFormat = this.dateFormat;
        String start = dateFormat.format(startDate.getTime());
        String end = dateFormat.format(endDate.getTime());
        // The chart views are hidden when chartController is null, so there is nothing to reload.
        if (chartController == null) return;
        new LineChartRequestBD(start, end).execute();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    /**
     * Loads the four summaries for one range on a background thread, then writes them into the
     * views and totals the incoming and outgoing money. The start and end strings come fixed from
     * the constructor.
     */
    public class RequestBD extends AsyncTask<Void, Void, Object[]> {
        public boolean newReportMode;
        public final String startDate;
        public final String endDate;
        /**
         * Taken when the task is constructed on the main thread and later passed to the model
         * queries in doInBackground.
         */
        private final FragmentActivity activity = getActivity();

        public RequestBD(String sd, String ed) {
            startDate = sd;
            endDate = ed;
        }

        @Override
        public void onPreExecute() {
            tareas.add(this);
            progressDialog.show();
            // The mode is read here on the UI thread, so the background work uses one fixed value
            // even if the box changes during the query.
            newReportMode = newReportCheck.isChecked();
        }

        @Override
        public Object[] doInBackground(Void[] p1) {
            // Slot layout shared with onPostExecute: 0 sales, 1 purchases, 2 extra incomes and
            // expenses, 3 payroll total. The payroll query is the same in both modes.
            Object[] result = new Object[4];
            if (newReportMode) {
                result[0] = Venta.getResumenConTipo(activity, startDate, endDate);
                result[1] = CompraPedido.getResumenPorStatus(activity, startDate, endDate);
                result[2] = InEgExtra.getSummaryWithPagos(activity, startDate, endDate);
                result[3] = employeeController.getTotalPagos(startDate, endDate);
                Log.d("traza", "check pago new");
            } else {
                result[0] = Venta.getResumen(activity, startDate, endDate);
                result[1] = CompraPedido.getResumenCompras(activity, startDate, endDate);
                result[2] = InEgExtra.getSummary(activity, startDate, endDate);
                result[3] = employeeController.getTotalPagos(startDate, endDate);
                Log.d("traza", "check pago normal");
            }
            return result;
        }

        @Override
        public void onPostExecute(Object[] result) {
            tareas.remove(this);
            progressDialog.dismiss();

            // Accumulated income (profit) and expenses (payout) used for the balance
            double profit = .0, payout = .0;

            // Each summary is cast to the type its slot holds. A null summary fills its block with
            // zeros and adds nothing to the totals.
            Venta.ResumenVentas dataVentas = (Venta.ResumenVentas) result[0];
            if (dataVentas != null) {
                // Read the assignments below as they stand: the count view shows tipo, the total
                // view shows status, and the cash view shows the total field.
                Double tax = dataVentas.extra;
                double total = dataVentas.status;
                double cash = dataVentas.total;
                double returns = dataVentas.cantidad;
                double credit = dataVentas.ganancia;
                double taxes = dataVentas.compra;
                salesTotal.setText(decimalFormatter.format.format(total));
                ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(cash), salesCash);
                ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(credit), salesCredit);
                salesCount.setText(decimalFormatter.format.format((double) dataVentas.tipo));
                ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(returns), salesReturns);
                // The taxes view and the income both take extra when it is present, and compra
                // otherwise. For example, cash 100 and compra 20 with extra null add 120 to
                // profit; with extra 30, they add 130.
                if (tax == null) {
                    salesTaxes.setText(currencySymbol + decimalFormatter.format.format(taxes));
                    profit += cash + taxes;
                } else {
                    salesTaxes.setText(currencySymbol + decimalFormatter.format.format((double) tax));
                    profit += tax + cash;
                }
                // The net view is cantidad minus compra, even when extra was the value shown as
                // taxes.
                ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(returns - taxes), salesNet);
                ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(cash + returns), salesIncomeTotal);
                // Credit income is the ganancia field plus the venta field.
                double creditIn = credit + dataVentas.venta;
                ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(creditIn), salesIncomeCredit);
            } else {
                salesTotal.setText("0");
                ViewHelper.setTextConcat(currencySymbol, "0", salesCash);
                ViewHelper.setTextConcat(currencySymbol, "0", salesCredit);
                salesCount.setText("0");
                ViewHelper.setTextConcat(currencySymbol, "0", salesReturns);
                ViewHelper.setTextConcat(currencySymbol, "0", salesTaxes);
                ViewHelper.setTextConcat(currencySymbol, "0", salesNet);
                ViewHelper.setTextConcat(currencySymbol, "0", salesIncomeTotal);
                ViewHelper.setTextConcat(currencySymbol, "0", salesIncomeCredit);
            }

            CompraPedido.ResumenCompras dataCompras = (CompraPedido.ResumenCompras) result[1];
            if (dataCompras != null) {
                // A non-null promedio replaces totalPorPagar both in the taxes view and in the
                // payout.
                Double tax = dataCompras.promedio;
                // These locals do not match their uses: total (every order) fills the credit slot
                // and from_credit (still owed) the taxes slot. Read them that way below.
                double total = dataCompras.total;
                double from_credit = dataCompras.totalPorPagar;
                double from_cash = dataCompras.totalPagados;

                // The first purchase view shows the count of paid orders, and the count view below
                // shows the count of orders still owed.
                double v = dataCompras.numPagados;
                purchasesTotal.setText(decimalFormatter.format.format(v));
                ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(from_cash), purchasesCash);
                purchasesCount.setText(decimalFormatter.format.format(dataCompras.numPorPagar));
                ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(total), purchasesCredit);
                // For example, totalPagados 50 and totalPorPagar 30 with promedio null add 80 to
                // payout; with promedio 10, they add 60.
                if (tax == null) {
                    purchasesTaxes.setText(currencySymbol + decimalFormatter.format.format(from_credit));
                    payout += from_cash + from_credit;
                } else {
                    purchasesTaxes.setText(currencySymbol + decimalFormatter.format.format((double) tax));
                    payout += tax + from_cash;
                }
                // Net purchases are the total of every order minus what is still owed.
                ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(total - from_credit), purchasesNet);
            } else {
                purchasesTotal.setText("0");
                ViewHelper.setTextConcat(currencySymbol, "0", purchasesCash);
                purchasesCount.setText("0");
                ViewHelper.setTextConcat(currencySymbol, "0", purchasesCredit);
                ViewHelper.setTextConcat(currencySymbol, "0", purchasesTaxes);
                ViewHelper.setTextConcat(currencySymbol, "0", purchasesNet);
            }

            InEgExtra.ResumenInEgExtra dataInEgExtra = (InEgExtra.ResumenInEgExtra) result[2];
            if (dataInEgExtra != null) {
                // These period payment values are used only when both are non-null; if either is
                // null, pagosIngresos and pagosEgresos are used for the income and expense sides
                // together.
                Double incomeCashNew = dataInEgExtra.pagosIngresosPeriodo;
                Double expenseCashNew = dataInEgExtra.pagosEgresosPeriodo;
                double v1 = dataInEgExtra.cantidadIngresosPagados;
                extraTotal.setText(decimalFormatter.format.format(v1));
                v1 = dataInEgExtra.totalIngresosPagados;
                ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(v1), extraCash);

                v1 = dataInEgExtra.cantidadIngresosPorCobrar;
                extraCount.setText(decimalFormatter.format.format(v1));
                v1 = dataInEgExtra.totalIngresosPorCobrar;
                ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(v1), extraIncome);
                // This net uses pagosIngresos in both branches below, whatever source is shown as
                // the cash paid in.
                ViewHelper.setTextConcat(currencySymbol,
                        decimalFormatter.format.format(v1 - dataInEgExtra.pagosIngresos), extraExpenseNet);
                if (incomeCashNew != null && expenseCashNew != null) {
                    ViewHelper.setTextConcat(currencySymbol,
                            decimalFormatter.format.format((double) incomeCashNew), extraIncomeCash);
                    extraExpenseCash.setText(currencySymbol
                            + decimalFormatter.format.format((double) expenseCashNew));
                    // For example, totalIngresosPagados 40 and incomeCashNew 15 add 55 to profit,
                    // while totalEgresosPagados 25 and expenseCashNew 5 add 30 to payout.
                    profit += incomeCashNew + dataInEgExtra.totalIngresosPagados;
                    payout += expenseCashNew + dataInEgExtra.totalEgresosPagados;
                } else {
                    ViewHelper.setTextConcat(currencySymbol,
                            decimalFormatter.format.format(dataInEgExtra.pagosIngresos), extraIncomeCash);
                    extraExpenseCash.setText(currencySymbol
                            + decimalFormatter.format.format(dataInEgExtra.pagosEgresos));
                    profit += dataInEgExtra.totalIngresosPagados + dataInEgExtra.pagosIngresos;
                    payout += dataInEgExtra.totalEgresosPagados + dataInEgExtra.pagosEgresos;
                }
                v1 = dataInEgExtra.cantidadEgresosPagados;
                extraPayments.setText(decimalFormatter.format.format(v1));
                v1 = dataInEgExtra.totalEgresosPagados;
                ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(v1), extraPaymentsCash);

                v1 = dataInEgExtra.cantidadEgresosPorCobrar;
                extraExpenseCount.setText(decimalFormatter.format.format(v1));
                v1 = dataInEgExtra.totalEgresosPorCobrar;
                ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(v1), extraExpenseTotal);
                // Same rule as the income side: the amount pending minus pagosEgresos.
                ViewHelper.setTextConcat(currencySymbol,
                        decimalFormatter.format.format(v1 - dataInEgExtra.pagosEgresos), extraNet);
            } else {
                extraTotal.setText("0");
                ViewHelper.setTextConcat(currencySymbol, "0", extraCash);
                extraCount.setText("0");
                ViewHelper.setTextConcat(currencySymbol, "0", extraIncome);
                ViewHelper.setTextConcat(currencySymbol, "0", extraIncomeCash);
                ViewHelper.setTextConcat(currencySymbol, "0", extraExpenseNet);
                extraPayments.setText("0");
                ViewHelper.setTextConcat(currencySymbol, "0", extraPaymentsCash);
                extraExpenseCount.setText("0");
                ViewHelper.setTextConcat(currencySymbol, "0", extraExpenseTotal);
                ViewHelper.setTextConcat(currencySymbol, "0", extraExpenseCash);
                ViewHelper.setTextConcat(currencySymbol, "0", extraNet);
            }

            // A null payroll total shows zero and leaves payout unchanged; any other value is
            // shown and added to payout.
            Double totalEmpleados = (Double) result[3];
            if (totalEmpleados == null) {
                ViewHelper.setTextConcat(currencySymbol, "0", employeeTotal);
            } else {
                employeeTotal.setText(currencySymbol + decimalFormatter.format.format((double) totalEmpleados));
                payout += totalEmpleados;
            }

            // The three totals use what the blocks above added. For example, profit 250 and payout
            // 180 give a balance of 70; the balance is negative when payout is larger.
            ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(profit), grossIncome);
            ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(payout), totalIncome);
            ViewHelper.setTextConcat(currencySymbol, decimalFormatter.format.format(profit - payout), balance);

            if (chartController == null) return;
            // Reuses this task's range strings, so the chart always matches the summaries just
            // shown.
            new LineChartRequestBD(startDate, endDate).execute();
        }
    }

    /**
     * Loads the points for the line chart. The spinner chooses the series and the detail box
     * chooses the grouping, and onPostExecute hands the list to chartController. Only start this
     * task while chartController, typeSpinner and detailedCheck are set.
     */
    class LineChartRequestBD extends AsyncTask<Void, Void, List> {

        public final String startDate, endDate;
        /**
         * Captured on the main thread when the task is built, for use by the background queries.
         */
        private final FragmentActivity activity = getActivity();

        public LineChartRequestBD(String sd, String ed) {
            startDate = sd;
            endDate = ed;
        }

        @Override
        public void onPreExecute() {
            tareas.add(this);
            progressDialog.show();
        }

        @Override
        public List doInBackground(Void[] p1) {
            List data = null;
            // When the detail box is unchecked, by_month is true and is passed to each query
            // below.
            boolean by_month = !detailedCheck.isChecked();
            // Positions follow the adapter order built in onViewCreated. A position outside 0 to 3
            // leaves data null, and that null is passed to updateData.
            switch (typeSpinner.getSelectedItemPosition()) {
                case 0:
                    data = Venta.getGananciaPorFecha(activity, startDate, endDate, by_month);
                    break;
                case 1:
                    // Purchase rows come as {year, month, day, total}: one chart point per day.
                    data = new ArrayList<ValueChart>();
                    for (Double[] r : CompraPedido.getTotalesPorFecha(activity, startDate, endDate, by_month)) {
                        // Each row gives year, month and day as numbers. They are written without
                        // decimals, with the month and day padded to two digits, and the same
                        // string is used for both labels of the point.
                        String day = String.format(Locale.US, "%.0f-%02.0f-%02.0f", r[0], r[1], r[2]);
                        data.add(new ValueChart(day, day, r[3], null));
                    }
                    break;
                case 2:
                    // The first argument of getChartByDate chooses the series: 1 for position 2
                    // and 2 for position 3.
                    data = InEgExtra.getChartByDate(1, activity, startDate, endDate, by_month);
                    break;
                case 3:
                    data = InEgExtra.getChartByDate(2, activity, startDate, endDate, by_month);
                    break;
            }
            return data;
        }

        @Override
        public void onPostExecute(List pointData) {
            tareas.remove(this);
            progressDialog.dismiss();
            // Colors are read from the fragment's current activity when the result arrives; the
            // first one passed is the accent color.
            int color1 = getActivity().getColor(R.color.colorAccent);
            int color2 = getActivity().getColor(R.color.colorBlackText);
            chartController.updateData(color1, color2, pointData);
        }
    }

}
