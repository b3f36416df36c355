/*
 * A Fragment that reports MermaGroup rows for a date range. It shows a grid whose header holds the
 * range, the summed total and an optional bar chart, and its options menu offers sorting, PDF
 * export and a change-dates dialog. onAttach keeps the host Activity. onCreateView sets up the
 * formatters, the progress dialog, the controller and the range: a default range ending today at
 * midnight, or the saved one. onViewCreated builds the adapter and the header views, then starts
 * the first MermaLoadTask. Later loads come from the dates dialog, and the helper classes in this
 * package read and write this fragment's public fields directly.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.reportes.grafico.BarChartController;
import com.solsavel.minegocio.modelo.MermaController;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.view.HeaderGridView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;
import unnamed.CollectionFactory;

public class ReporteMerma extends Fragment {

  /**
   * Set in onAttach and cleared in onDetach; it is the Context for the formatter, the controller
   * and the dialogs, so those steps need the fragment attached.
   */
  public Activity activity;

  /**
   * The applied range. It is saved in onSaveInstanceState and replaced as a pair only by Apply in
   * MermaDateRangeListener.
   */
  public Calendar startDate;
  public Calendar endDate;

  /**
   * These header views are looked up in onViewCreated and written by MermaLoadTask.
   */
  public TextView totalLabel;
  public TextView emptyView;
  public TextView startDateView;
  public TextView endDateView;

  public ProgressDialog progressDialog;

  /**
   * Null when the chart setting is off.
   */
  public BarChartController chartController;

  public MermaController controller;

  public Adaptador adapter;

  /**
   * The last list loaded, shared as the same object with the adapter; null or empty when nothing
   * was found.
   */
  public List mermaGroups;

  public FormatoDecimal decimalFormat;
  public String currencySymbol;

  /**
   * Locale.US keeps the digits ASCII whatever the device locale. The same strings feed the
   * controller query and the header labels, and the PDF export reads them back from those labels.
   */
  public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

  /**
   * The host must be an Activity. Any other context reaches CollectionFactory.throwClassCastException.
   */
  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    try {
      activity = (Activity) context;
    } catch (ClassCastException e) {
      CollectionFactory.throwClassCastException();
    }
  }

  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The item ids are the MENU_ constants, and each order value matches its id;
    // onOptionsItemSelected dispatches on these ids.
    menu.add(Menu.NONE, MENU_ORDENAR, 100, R.string.ordenar).setIcon(R
        .drawable.ic_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    menu.add(Menu.NONE, MENU_GENERAR, 200, "PDF").setIcon(R.drawable.pdf)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    menu.add(Menu.NONE, MENU_CAMBIAR_FECHAS, 300, R.string.cambiar_fecha).setIcon(R
        .drawable.ic_change_date).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {

    // Without this call, the fragment's menu callbacks are not invoked.
    setHasOptionsMenu(true);

    // The formatter and currency symbol are read here, before the adapter rows, the chart and
    // MermaLoadTask use them.
    decimalFormat = new FormatoDecimal(AppConfig.getTipoFormato(activity));
    currencySymbol = AppConfig.getSimboloMoneda(activity);

    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setMessage(getString(R.string.cargando_datos_ellipsis));
    // The user cannot dismiss the dialog; only MermaLoadTask and onDestroyView close it.
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);

    controller = new MermaController(activity);

    // A fresh start builds the default range; a restore takes the range saved in
    // onSaveInstanceState.
    if (savedInstanceState == null) {

      Calendar fechaInicial = CalendarFactory.createWithFields(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
      fechaInicial.set(Calendar.SECOND, 0);
      fechaInicial.set(Calendar.MILLISECOND, 0);
      // add(MONTH, -1) clamps the day when needed, so the 31st of a month becomes the 30th of a
      // preceding 30-day month.
      fechaInicial.add(Calendar.MONTH, -1);

      // The end is today with its time cleared to midnight, like the calendars the date picker
      // builds.
      Calendar fechaFinal = Calendar.getInstance();
      fechaFinal.set(Calendar.HOUR_OF_DAY, 0);
      fechaFinal.set(Calendar.MINUTE, 0);
      fechaFinal.set(Calendar.SECOND, 0);
      fechaFinal.set(Calendar.MILLISECOND, 0);

      startDate = fechaInicial;
      endDate = fechaFinal;

    } else {
      // Reads the Calendar objects written under the same keys in onSaveInstanceState.
      startDate = (Calendar) savedInstanceState.getSerializable(FECHA_INICIAL);
      endDate = (Calendar) savedInstanceState.getSerializable(FECHA_FINAL);
    }

    // Only the layout is inflated here; onViewCreated fills it and starts loading.
    return inflater.inflate(R.layout.reporte_movimientos, container, false);
  }

  @Override
  public final void onDetach() {
    super.onDetach();
    // Drops the Activity reference so a detached fragment does not keep it.
    activity = null;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // MermaLoadTask skips a fragment that is no longer added, so its dialog is closed here.
    progressDialog.dismiss();
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // The option order here must match cases 0, 1 and 2 in MermaSortListener.
    if (item.getItemId() == MENU_ORDENAR) {

      // Sorting reorders the list that is already loaded; no new query runs.
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      String[] opciones = { getString(R.string.nombre), getString(R.string.cantidad), getString(R
          .string.total_label) };
      builder.setTitle(R.string.ordenar_por);
      builder.setItems(opciones, new MermaSortListener(this));

      builder.show();
    } else if (item.getItemId() == MENU_CAMBIAR_FECHAS) {

      // The dialog layout is inflated fresh on each open, and both fields start with the applied
      // range.
      AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
      View view = LayoutInflater.from(activity).inflate(R.layout.dialog_cambiar_fechas, null,
          false);
      TextView fechaInicial = (TextView) view.findViewById(R.id.time_inicial);
      TextView fechaFinal = (TextView) view.findViewById(R.id.time_final);

      ViewHelper.formatDate(startDate, dateFormat, fechaInicial);
      fechaFinal.setText(dateFormat.format(endDate.getTime()));

      // fechasSel starts with the current range. MermaDateSetListener replaces its entries rather than
      // changing them, so startDate and endDate stay unchanged until Apply is pressed in
      // MermaDateRangeListener.
      Calendar c = Calendar.getInstance();
      Calendar[] fechasSel = { startDate, endDate };
      // The picker opens on today. MermaDateRangeListener moves it to the pending date before showing it.
      DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new MermaDateSetListener(this,
          fechaInicial, fechasSel, fechaFinal), c.get(Calendar.YEAR), c.get(Calendar.MONTH),
          c.get(Calendar.DAY_OF_MONTH));

      // Bound the range of dates the picker offers
      DatePickerHelper.setFieldsToMaximum(c, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY,
          Calendar.MINUTE, Calendar.MINUTE);
      DatePickerHelper.setFieldsToMaximum(c, Calendar.SECOND, Calendar.SECOND,
          Calendar.MILLISECOND, Calendar.MILLISECOND);
      DatePickerHelper.setFieldAndMinimum(c, Calendar.HOUR_OF_DAY, DatePickerHelper.applyMaxDateAndShift(c, datePickerDialog.getDatePicker(), Calendar.YEAR, -1,
              Calendar.HOUR_OF_DAY), Calendar.MINUTE, Calendar.MINUTE);
      DatePickerHelper.setFieldsToMinimum(c, Calendar.SECOND, Calendar.SECOND,
          Calendar.MILLISECOND, Calendar.MILLISECOND);

      datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());

      // One listener serves both date fields and the Apply button, and it dispatches on view id.
      View.OnClickListener listener = new MermaDateRangeListener(this, datePickerDialog, fechasSel,
          alertDialog);
      fechaInicial.setOnClickListener(listener);
      fechaFinal.setOnClickListener(listener);
      view.findViewById(R.id.aplicar).setOnClickListener(listener);
      alertDialog.setView(view);
      alertDialog.show();
    } else if (item.getItemId() == MENU_GENERAR) {
      // The export uses the rows in their current sorted order and the range text shown in the
      // header labels.
      List productos = adapter.groups;
      if (productos == null || productos.size() == 0) {
        Toast.makeText(getActivity(), R.string.sin_productos, Toast.LENGTH_SHORT).show();
      } else {
        ReportePDF pdf = new ReportePDF(getActivity());
        try {
          pdf.generateMermaReport(startDateView.getText().toString(), endDateView.getText()
              .toString(), productos);
        } catch (Exception e) {
          // A failed export is printed and the user is told the PDF could not be made.
          e.printStackTrace();
          Toast.makeText(getActivity(), R.string.error_pdf, Toast.LENGTH_LONG).show();
        }
      }
    } else {
      // Ids other than the three above go to the superclass, whose result is returned.
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    // Calendar is Serializable, so the applied range survives recreation and is read back in
    // onCreateView.
    outState.putSerializable(FECHA_INICIAL, startDate);
    outState.putSerializable(FECHA_FINAL, endDate);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    // The adapter starts with null groups, so the grid shows no rows until the first load
    // finishes.
    adapter = new Adaptador();
    View headerView = LayoutInflater.from(activity).inflate(R.layout.reporte_merma_header, null,
        false);
    HeaderGridView gridView = (HeaderGridView) view.findViewById(R.id.lista);
    gridView.addHeaderView(headerView);
    gridView.setAdapter(adapter);

    // MermaLoadTask needs these views, so they are assigned before the task starts below.
    emptyView = (TextView) view.findViewById(R.id.vacio);
    startDateView = (TextView) headerView.findViewById(R.id.time_inicial);
    endDateView = (TextView) headerView.findViewById(R.id.time_final);
    totalLabel = (TextView) headerView.findViewById(R.id.total);

    // chartController stays null when the chart is disabled, and MermaLoadTask checks for that
    // before drawing.
    if (AppConfig.getGraficaReporte(activity)) {
      chartController = new BarChartController(currencySymbol, decimalFormat);
      chartController.setupChart((BarChart) headerView.findViewById(R.id.chart));
    } else {
      headerView.findViewById(R.id.chart).setVisibility(View.GONE);
    }

    // The first load uses the range set in onCreateView, whether default or restored.
    String fechaInicial = dateFormat.format(startDate.getTime());
    String fechaFinal = dateFormat.format(endDate.getTime());
    new MermaLoadTask(this, fechaInicial, fechaFinal).execute();
  }

  /**
   * Bundle keys shared by onSaveInstanceState and onCreateView.
   */
  private static final String FECHA_INICIAL = "fecha_inicial";
  private static final String FECHA_FINAL = "fecha_final";

  /**
   * Item ids; each is also used as its item's order in onCreateOptionsMenu.
   */
  private static final int MENU_GENERAR = 200;
  private static final int MENU_ORDENAR = 100;
  private static final int MENU_CAMBIAR_FECHAS = 300;

  /**
   * Binds each MermaGroup to a grid row showing its name, quantity and total.
   */
  public class Adaptador extends BaseAdapter {

    /**
     * Set by MermaLoadTask, sorted in place by MermaSortListener and read by the PDF export.
     */
    public List groups;

    @Override
    public final int getCount() {
      // A null list means no load has finished yet, which counts as no rows.
      if (groups == null) {
        return 0;
      }
      return groups.size();
    }

    @Override
    public final Object getItem(int position) {
      // Reads groups without a null check; the grid asks only for positions below getCount, which
      // is 0 while groups is null.
      return groups.get(position);
    }

    @Override
    public final long getItemId(int position) {
      // Rows have no ids of their own, so the position serves as the id.
      return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

      // A recycled row keeps its inflated layout, so inflation happens only when the grid gives no
      // view.
      if (convertView == null) {
        convertView = ViewHelper.inflateView(parent, R.layout.reporte_merma_item, parent, false);
      }

      MermaController.MermaGroup mg = (MermaController.MermaGroup) groups.get(position);
      ((TextView) convertView.findViewById(R.id.grupo)).setText(mg.nombre);
      ((TextView) convertView.findViewById(R.id.cantidad)).setText("" + decimalFormat.format
          .format(mg.cantidad));
      // The total cell shows the currency symbol followed by the total, formatted like the
      // quantity.
      ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(mg.total),
          (TextView) convertView.findViewById(R.id.total));

      return convertView;
    }
  }
}
