/*
 * Shows, for a chosen date range, one grid row per service with its quantity and total, plus the
 * total of the whole range. Each load runs as a ThreadBackground task: onPreExecute copies the
 * startDate and endDate fields into text, doInBackground queries Servicio.getServiciosPorRango and
 * sums the totals, and onPostExecute fills the labels and hands the rows to the inner Adapter. The
 * Adapter's items list is shared: the sort dialog reorders it in place and exportPdf passes it to
 * ReportePDF. The lifecycle order matters, because onViewStateRestored starts the first load only
 * after onCreateView and onViewCreated have built the dialog, formatter and views that the task
 * uses.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.ProductosPorDia;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.text.SimpleDateFormat;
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

public class ReporteServicios extends Fragment {

    /**
     * Formats both the query parameters and the on-screen labels, so the dates the user sees are
     * the exact strings sent to the query. Locale.US keeps the digits ASCII whatever the device
     * language.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * The current range. Each load reads these in onPreExecute, and onSaveInstanceState stores
     * them so they survive recreation.
     */
    public Calendar startDate;
    public Calendar endDate;
    public TextView startDateView;
    public TextView endDateView;
    public TextView emptyView;
    public TextView totalView;
    public GridView gridView;

    /**
     * Set in onCreateView and read by onPostExecute when it formats the range total.
     */
    public FormatoDecimal formatter;
    public String currency;
    /**
     * Set in onAttach and cleared in onDetach. A null value is how a finishing load task learns
     * that the fragment has gone.
     */
    public Activity activity;
    public ProgressDialog progressDialog;

    /**
     * The cast fails only when the host context is not an Activity. That case is handed to
     * CollectionFactory.throwClassCastException rather than being swallowed.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activity = (Activity) context;
        } catch (ClassCastException e) {
            CollectionFactory.throwClassCastException();
        }
    }

    /**
     * Runs after onViewCreated, so the views and adapter exist before the first load is started
     * here. Without saved state the range ends today and starts seven days earlier. With saved
     * state the Calendars from onSaveInstanceState are reused.
     */
    @Override public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Calendar firstDate;
        Calendar lastDate;
        if (savedInstanceState == null) {
            firstDate = CalendarFactory.createWithFields(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
            firstDate.set(Calendar.SECOND, 0);
            firstDate.set(Calendar.MILLISECOND, 0);
            // add rolls the month and year over when needed, so going back seven days from early
            // in a month lands in the previous month.
            firstDate.add(Calendar.DATE, -7);
            // Only the day part of this value reaches the query, because dateFormat drops the time
            // of day.
            lastDate = Calendar.getInstance();
            lastDate.set(Calendar.HOUR, 0);
            lastDate.set(Calendar.MINUTE, 0);
            lastDate.set(Calendar.SECOND, 0);
        } else {
            // The keys must match the ones written in onSaveInstanceState.
            firstDate = (Calendar) savedInstanceState.getSerializable("fecha_inicial");
            lastDate = (Calendar) savedInstanceState.getSerializable("fecha_final");
        }
        startDate = firstDate;
        endDate = lastDate;
        // Every call creates a new task, because an AsyncTask instance can execute only once.
        new ThreadBackground().execute();
    }

    /**
     * Calendar is Serializable, so the range can be stored directly in the Bundle.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("fecha_inicial", startDate);
        outState.putSerializable("fecha_final", endDate);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The progress dialog cannot be cancelled, so it stays up until onPostExecute or
        // onDestroyView dismisses it. The formatter and currency use activity, which onAttach has
        // already set by this point.
        setHasOptionsMenu(true);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_cargando));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        formatter = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        currency = AppConfig.getSimboloMoneda(activity);
        return inflater.inflate(R.layout.fragment_generico, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        startDateView = view.findViewById(R.id.fecha_inicial);
        endDateView = view.findViewById(R.id.fecha_final);
        gridView = view.findViewById(R.id.grid_items);
        emptyView = view.findViewById(R.id.msg_vacio);
        totalView = view.findViewById(R.id.total_rango);
        // Code elsewhere reaches the rows through casts of gridView.getAdapter() to Adapter, so
        // the grid must keep an Adapter for as long as the view lives.
        gridView.setAdapter(new Adapter());
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item ids 100, 200 and 300 must match the checks in onOptionsItemSelected: sort, PDF
        // export and range selection.
        menu.add(0, 100, 100, R.string.menu_ordenar)
                .setIcon(R.drawable.ic_menu_ordenar_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 200, 200, "pdf")
                .setIcon(R.drawable.ic_menu_share_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 300, 300, R.string.menu_seleccionar_fecha)
                .setIcon(R.drawable.ic_menu_calendario_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this field makes a pending task's onPostExecute return without touching the
        // destroyed views.
        activity = null;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // onPostExecute returns early once the fragment is detached, so its dialog is closed here.
        progressDialog.dismiss();
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        // Id 100 opens the sort chooser, 300 opens the range dialog and 200 exports. Any other id
        // goes to the superclass.
        if (item.getItemId() == 100) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String[] listItems = new String[] {
                    getString(R.string.ordenar_elemento),
                    getString(R.string.ordenar_cantidad),
                    getString(R.string.ordenar_total)
            };
            builder.setTitle(R.string.titulo_ordenar);
            builder.setItems(listItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sorts the adapter's own list in place, so both the grid and a later PDF
                    // export see the new order. Nothing happens before the first load finishes or
                    // when it returned no rows.
                    List<ProductosPorDia> list = ((Adapter) gridView.getAdapter()).items;
                    if (list != null && list.size() != 0) {
                        switch (which) {
                            case 0:
                                // Nombre
                                Collections.sort(list, new Comparator<ProductosPorDia>() {
                                    public int compare(ProductosPorDia o1, ProductosPorDia o2) {
                                        return o1.nombre.compareTo(o2.nombre);
                                    }
                                });
                                ((Adapter) gridView.getAdapter()).notifyDataSetChanged();
                                break;
                            case 1:
                                // Cantidad
                                Collections.sort(list, new Comparator<ProductosPorDia>() {
                                    public int compare(ProductosPorDia o1, ProductosPorDia o2) {
                                        return Double.compare(o1.cantidad, o2.cantidad) * -1;
                                    }
                                });
                                ((Adapter) gridView.getAdapter()).notifyDataSetChanged();
                                break;
                            case 2:
                                // Total
                                Collections.sort(list, new Comparator<ProductosPorDia>() {
                                    public int compare(ProductosPorDia o1, ProductosPorDia o2) {
                                        return Double.compare(o1.total, o2.total) * -1;
                                    }
                                });
                                ((Adapter) gridView.getAdapter()).notifyDataSetChanged();
                                break;
                        }
                    }
                }
            });
            builder.show();
            return true;
        } else if (item.getItemId() == 300) {
            // The dialog edits the working pair in cal. The fragment's range changes only when
            // Accept passes the range check.
            final AlertDialog modal = new AlertDialog.Builder(activity).create();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_seleccionar_fecha, null, false);
            final TextView startDateLabel = view.findViewById(R.id.fecha_inicial);
            final TextView endDateLabel = view.findViewById(R.id.fecha_final);
            ViewHelper.formatDate(this.startDate, dateFormat, startDateLabel);
            endDateLabel.setText(dateFormat.format(this.endDate.getTime()));
            Calendar calendar = Calendar.getInstance();
            // A one-slot-per-end array lets the anonymous listeners replace the chosen dates:
            // index 0 is the start and index 1 is the end.
            final Calendar[] cal = new Calendar[2];
            cal[0] = this.startDate;
            cal[1] = this.endDate;
            // A single DatePickerDialog serves both labels. The tag set when it is shown, 1 for
            // the start or 2 for the end, tells onDateSet which end to update.
            final DatePickerDialog datePicker = new DatePickerDialog(activity,
                    new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view,
                                              int year, int monthOfYear, int dayOfMonth) {
                            // Picks are ignored unless the picker view is on screen.
                            if (view.isShown()) {
                                // The new value falls at midnight of the chosen day, with no time
                                // of day left over to affect the after() comparison.
                                GregorianCalendar cal2 = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                                if (((Integer) view.getTag()).intValue() == 1) {
                                    ViewHelper.formatDate(cal2, dateFormat, startDateLabel);
                                    cal[0] = cal2;
                                } else if (((Integer) view.getTag()).intValue() == 2) {
                                    ViewHelper.formatDate(cal2, dateFormat, endDateLabel);
                                    cal[1] = cal2;
                                }
                            }
                        }
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            DatePickerHelper.setFieldsToMaximum(calendar, Calendar.HOUR_OF_DAY,
                            Calendar.HOUR_OF_DAY,
                            Calendar.MINUTE,
                            Calendar.MINUTE);
            DatePickerHelper.setFieldsToMaximum(calendar, Calendar.SECOND,
                            Calendar.SECOND,
                            Calendar.MILLISECOND,
                            Calendar.MILLISECOND);
            DatePickerHelper.setFieldAndMinimum(calendar, Calendar.HOUR_OF_DAY,
                            DatePickerHelper.applyMaxDateAndShift(calendar, datePicker.getDatePicker(), 1, -1, Calendar.HOUR_OF_DAY),
                            Calendar.MINUTE,
                            Calendar.MINUTE);
            DatePickerHelper.setFieldsToMinimum(calendar, Calendar.SECOND,
                            Calendar.SECOND,
                            Calendar.MILLISECOND,
                            Calendar.MILLISECOND);
            // The lower limit comes from calendar as left by the DatePickerHelper calls above, and
            // days before it cannot be picked.
            datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
            View.OnClickListener listener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_aceptar_dlg_periodo:
                            // A start after the end shows a toast and keeps the dialog open. Equal
                            // dates pass and give a one-day report.
                            if (cal[0].after(cal[1])) {
                                Toast.makeText(getActivity(),
                                        R.string.fecha_invalida_rango,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                startDate = cal[0];
                                endDate = cal[1];
                                // The new range is loaded and the dialog closed only once the
                                // range is valid.
                                new ThreadBackground().execute();
                                modal.dismiss();
                            }
                            break;

                        case R.id.fecha_final:
                            // Presets the picker to the end chosen so far, so reopening it shows
                            // the last pick instead of today.
                            if (endDate != null) {
                                datePicker.getDatePicker().updateDate(
                                        cal[1].get(Calendar.YEAR),
                                        cal[1].get(Calendar.MONTH),
                                        cal[1].get(Calendar.DAY_OF_MONTH));
                            }
                            DatePickerHelper.showWithTag(2, datePicker.getDatePicker(), datePicker);
                            break;

                        case R.id.fecha_inicial:
                            // Presets the picker to the start chosen so far in the same way.
                            if (startDate != null) {
                                datePicker.getDatePicker().updateDate(
                                        cal[0].get(Calendar.YEAR),
                                        cal[0].get(Calendar.MONTH),
                                        cal[0].get(Calendar.DAY_OF_MONTH));
                            }
                            DatePickerHelper.showWithTag(1, datePicker.getDatePicker(), datePicker);
                            break;
                    }
                }
            };
            startDateLabel.setOnClickListener(listener);
            endDateLabel.setOnClickListener(listener);
            view.findViewById(R.id.btn_aceptar_dlg_periodo).setOnClickListener(listener);
            modal.setView(view);
            modal.show();
            return true;
        } else if (item.getItemId() == 200) {
            exportPdf();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs from the PDF menu item and again when permission request 8976 is granted.
     */
    public void exportPdf() {
        ReportePDF reportePDF = new ReportePDF(getActivity());
        try {
            // The export uses the dates shown on screen, which are the last loaded range, and the
            // list in its current sort order. Failures are printed and reported to the user.
            reportePDF.buildSalesReport(startDateView.getText().toString(), endDateView.getText().toString(), ((Adapter) gridView.getAdapter()).items, null, false);
        } catch (Exception ex) {
            ex.printStackTrace();
            Mensaje.showMessage(getActivity(), null, R.string.error_pdf, null);
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode,
                                                     String[] permissions, int[] grantResults) {
        // Any denial shows the no-write message, whatever the request code. An empty result array,
        // such as from a cancelled request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 8976) {
                exportPdf();
            }
        } else {
            Mensaje.showMessage(getActivity(), null, R.string.no_escritura_permitida, null);
        }
    }


    /**
     * items stays null until the first load completes. getCount then reports 0, so getItem and
     * getView are not reached with a null list.
     */
    public class Adapter extends BaseAdapter {
        public List<ProductosPorDia> items;
        /**
         * Built when onViewCreated creates the adapter, by which time onAttach has set activity.
         */
        public final FormatoDecimal formatter = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        @Override public int getCount() {
            return (items != null) ? items.size() : 0;
        }
        @Override public Object getItem(int position) {
            return items.get(position);
        }
        @Override public long getItemId(int position) {
            return position;
        }
        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Inflates only when there is no recycled row. Every field below is rewritten on each
            // call, text size included, so values from a recycled row do not carry over.
            if (view == null) {
                view = ViewHelper.inflateView(parent, R.layout.inc_unidad, parent, false);
                view.setBackgroundColor(parent.getContext().getColor(R.color.color_window));
            }
            ProductosPorDia registro = items.get(position);
            TextView nombre = view.findViewById(R.id.nombre);
            nombre.setText(registro.nombre);
            nombre.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_servicio_unidad_24dp, 0, 0, 0);
            TextView cantidad = view.findViewById(R.id.denominacion);
            cantidad.setText(formatter.format.format(registro.cantidad));
            TextView total = view.findViewById(R.id.total);
            ViewHelper.setTextConcat(currency, formatter.format.format(registro.total), total);
            // Long names get a smaller font so they fit. A 31-character name gets 12dip, while a
            // 30-character name keeps 14dip.
            if (registro.nombre.length() > 30) {
                nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            } else {
                nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
            return view;
        }
    }


    /**
     * Each instance performs one load of the current range. Its fields carry the results from the
     * background thread to onPostExecute.
     */
    public class ThreadBackground extends AsyncTask<Void, Void, Void> {
        public String startText;
        public String endText;
        public List<ProductosPorDia> salesRecord;
        public double total;
        /**
         * Captured on the main thread in onPreExecute, so the background query keeps its own
         * reference even if onDetach clears activity meanwhile.
         */
        private Activity owner;

        /**
         * Queries and sums off the main thread. A null or empty result leaves the total at 0,
         * while rows with totals 10.5 and 4.5 give 15.0.
         */
        @Override public Void doInBackground(Void... params) {
            salesRecord = Servicio.getServiciosPorRango(owner, startText, endText);
            total = 0;
            if (salesRecord != null && salesRecord.size() > 0) {
                for (ProductosPorDia item : salesRecord) {
                    total += item.total;
                }
            }
            return null;
        }

        /**
         * Runs on the main thread before doInBackground. The dates are turned into text here, so a
         * range change made during the load does not alter this query.
         */
        @Override public void onPreExecute() {
            owner = activity;
            progressDialog.show();
            startText = dateFormat.format(startDate.getTime());
            endText = dateFormat.format(endDate.getTime());
        }

        @Override public void onPostExecute(Void result) {
            if (activity == null) {
                return;
            }
            progressDialog.dismiss();
            startDateView.setText(startText);
            endDateView.setText(endText);
            // The empty message shows for a null or zero-row result. The grid then draws nothing,
            // because getCount returns 0.
            emptyView.setVisibility((salesRecord == null || salesRecord.size() == 0) ? View.VISIBLE : View.GONE);
            // The loaded list becomes the adapter's items, the same list that the sort dialog
            // reorders and exportPdf reads.
            ViewHelper.setTextConcat(currency, formatter.format.format(total), totalView);
            ((Adapter) gridView.getAdapter()).items = salesRecord;
            ((Adapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }
}
