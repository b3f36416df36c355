/*
 * Shows a ranking of clients for a date range. A background task fetches rows from
 * Venta.getTopClientes and hands them to a grid adapter. The options menu lets the user sort those
 * rows in place, export them to PDF, or pick a new range, which starts a fresh fetch. The range
 * lives in the startDate and endDate calendars, which onCreateView must set (as defaults or from
 * saved state) before onViewCreated formats them and starts the first load. The adapter's items
 * list is shared state: the task replaces it, the sort dialog reorders it and the PDF export reads
 * it.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.ItemTopCliente;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

public class ReporteTopClientes extends Fragment
{
    /**
     * Formats dates as a four-digit year, month and day joined by dashes, both for the labels and
     * for the strings passed to the query and the PDF. Locale.US keeps the digits the same
     * whatever the device language.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Labels in the fragment's own layout. The filter dialog has same-named locals, so its updates
     * reach these through ReporteTopClientes.this.
     */
    public TextView startDateText, endDateText;
    /**
     * Current report range. The filter dialog replaces these with new objects only when confirmed,
     * and onSaveInstanceState saves them.
     */
    public Calendar startDate, endDate;
    public ProgressDialog progressDialog;
    /**
     * Most recently started load, set in its onPreExecute so that onDestroyView can cancel it;
     * earlier loads are no longer tracked once a new one starts.
     */
    private RequestBD task;
    public GridView gridView;
    public FormatoDecimal decimalFormat;
    /**
     * Symbol that grid cells place before each formatted amount.
     */
    public String currency;

    /**
     * Item ids 100, 200 and 300 are the values matched in onOptionsItemSelected for sort, PDF and
     * filter, and the same numbers set their order.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        menu.add(0, 100, 100, R.string.ordenar).
        setIcon(R.drawable.view_sort_variant_blue).
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 200, 200, "pdf").
        setIcon(R.drawable.file_pdf_box_blue).
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 300, 300, R.string.filtrar).
        setIcon(R.drawable.filter_blue).
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without this call the fragment's onCreateOptionsMenu is never invoked, and the sort, PDF
        // and filter icons would not appear.
        setHasOptionsMenu(true);
        // Not cancellable, so the user cannot close it while a load runs; onPostExecute or
        // onDestroyView dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.cargando));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        currency = AppConfig.getSimboloMoneda(getActivity());
        decimalFormat = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));
        if (savedInstanceState == null)
        {
            // Default start is midnight today moved back one month. Calendar.add clamps the day,
            // so from the 31st it lands on the last day of a shorter previous month.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MONTH, -1);
            Calendar calendar1 = Calendar.getInstance();
            // Default end is today with the 12-hour HOUR field, minute and second cleared;
            // milliseconds keep their current value.
            calendar1.set(Calendar.HOUR, 0);
            calendar1.set(Calendar.MINUTE, 0);
            calendar1.set(Calendar.SECOND, 0);
            startDate = calendar;
            endDate = calendar1;
        }
        else
        {
            // Restores the range written by onSaveInstanceState under the same keys.
            startDate = (Calendar)savedInstanceState.getSerializable("fecha_inicial");
            endDate = (Calendar)savedInstanceState.getSerializable("fecha_final");
        }
        return inflater.inflate(R.layout.fragment_reporte_top_clientes, container, false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == 100)
        {
            AlertDialog.Builder alertdialog = new AlertDialog.Builder(getActivity());
            // Each option's index is the which value handled by the switch below.
            String options[] =
            {
                getString(R.string.alfabeticamente),
                getString(R.string.descendente_ganancias_producto),
                getString(R.string.descendente_producto)
            };
            alertdialog.setTitle(R.string.ordenar_por);
            alertdialog.setItems(options, new DialogInterface.OnClickListener()
            {
                @SuppressWarnings("unchecked")
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                    // Sorts the adapter's own list in place and then notifies the grid. A null
                    // list (no load finished yet) or an empty one returns with nothing changed.
                    List items = ((AdapterTopClientes)gridView.getAdapter()).items;
                    if (items != null)
                    {
                        if (items.size() == 0)
                            return;
                        switch (which)
                        {
                            case 0:
                                // Alphabetical by name, with a null name treated as empty so it
                                // sorts first. compareTo is case-sensitive, so uppercase initials
                                // come before lowercase ones.
                                Collections.sort(items, new Comparator<ItemTopCliente>()
                                {
                                    @Override
                                    public final int compare(ItemTopCliente a, ItemTopCliente b)
                                    {
                                        String s = a.nombre;
                                        if(s == null)
                                            s = "";
                                        String s1 = b.nombre;
                                        if(s1 == null)
                                            s1 = "";
                                        return s.compareTo(s1);
                                    }
                                });
                                break;
                            case 1:
                                Collections.sort(items, new Comparator<ItemTopCliente>()
                                {
                                    @Override
                                    public final int compare(ItemTopCliente a, ItemTopCliente b)
                                    {
                                        // Negating the comparison gives descending order. For
                                        // profits 5 and 8, Double.compare returns -1, negated to
                                        // 1, so the 8 row comes first.
                                        return Double.compare(a.profit, b.profit) * -1;
                                    }
                                });
                                break;
                            case 2:
                                Collections.sort(items, new Comparator<ItemTopCliente>()
                                {
                                    @Override
                                    public final int compare(ItemTopCliente a, ItemTopCliente b)
                                    {
                                        // Same descending trick as above, applied to the total
                                        // instead of the profit.
                                        return Double.compare(a.total, b.total) * -1;
                                    }
                                });
                                break;
                        }
                        ((AdapterTopClientes)gridView.getAdapter()).notifyDataSetChanged();
                    }
                }
            });
            alertdialog.show();
            return true;
        }
        else if (item.getItemId() == 300)
        {
            final AlertDialog alertdialog = (new AlertDialog.Builder(getActivity())).create();
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.date_picker_dialog, null, false);
            // These locals point at the dialog's labels and shadow the fragment fields of the same
            // name.
            final TextView startDateText = (TextView)v.findViewById(R.id.fecha_inicial);
            final TextView endDateText = (TextView)v.findViewById(R.id.fecha_final);
            ViewHelper.formatDate(startDate, dateFormat, startDateText);
            endDateText.setText(dateFormat.format(endDate.getTime()));
            Calendar currentDate = Calendar.getInstance();
            // Holds the pending choices. startDate and endDate change only when OK is pressed, so
            // leaving the dialog any other way keeps the old range.
            final Calendar[] dateArray =
            {
                startDate,
                endDate
            };
            
            final DatePickerDialog datePickerDialog = new DatePickerDialog
            (
                getActivity(),
                new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public final void onDateSet(DatePicker datePicker, int year, int month, int day)
                    {
                        SimpleDateFormat format = dateFormat;
                        // Ignores callbacks while the picker is not shown. The tag (1 or 2, the
                        // value passed to showWithTag below) tells which end of the range is being
                        // edited.
                        if(datePicker.isShown()) 
                        {
                            // New calendar at midnight of the chosen day; it replaces the array
                            // slot rather than mutating the shared calendar.
                            GregorianCalendar date = new GregorianCalendar(year, month, day);
                            if((Integer)datePicker.getTag() == 1) 
                            {
                                ViewHelper.formatDate(date, format, startDateText);
                                dateArray[0] = date;
                            } 
                            else if((Integer)datePicker.getTag() == 2) 
                            {
                                ViewHelper.formatDate(date, format, endDateText);
                                dateArray[1] = date;
                            }
                        }
                    }
                },
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH)
            );
            // currentDate is passed through these helper calls, and its resulting time becomes the
            // picker's minimum selectable date.
            DatePickerHelper.setFieldsToMaximum(currentDate, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.MINUTE);
            DatePickerHelper.setFieldsToMaximum(currentDate, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
            int adjustedYear = DatePickerHelper.applyMaxDateAndShift(currentDate, datePickerDialog.getDatePicker(), 1, -1, Calendar.HOUR_OF_DAY);
            DatePickerHelper.setFieldAndMinimum(currentDate, Calendar.HOUR_OF_DAY, adjustedYear, Calendar.MINUTE, Calendar.MINUTE);
            DatePickerHelper.setFieldsToMinimum(currentDate, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
            datePickerDialog.getDatePicker().setMinDate(currentDate.getTimeInMillis());
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    DateFormat format = dateFormat;
                    switch (v.getId())
                    {
                        case R.id.fecha_inicial:
                            // Moves the picker to the pending start date, so it opens on the
                            // current choice rather than on today.
                            if(startDate != null)
                                datePickerDialog.getDatePicker().updateDate(dateArray[0].get(Calendar.YEAR), dateArray[0].get(Calendar.MONTH), dateArray[0].get(Calendar.DATE));
                            DatePickerHelper.showWithTag(1, datePickerDialog.getDatePicker(), datePickerDialog);
                            break;
                        case R.id.fecha_final:
                            // Same preload for the end date, using the second slot.
                            if(endDate != null)
                                datePickerDialog.getDatePicker().updateDate(dateArray[1].get(Calendar.YEAR), dateArray[1].get(Calendar.MONTH), dateArray[1].get(Calendar.DATE));
                            DatePickerHelper.showWithTag(2, datePickerDialog.getDatePicker(), datePickerDialog);
                            break;
                        case R.id.ok:
                            // A start after the end shows a toast and keeps the dialog open. Equal
                            // days are accepted because after() is strict.
                            if(dateArray[0].after(dateArray[1])) 
                            {
                                Toast.makeText(getActivity(), R.string.fecha_inicial_mayor_a_la_final, Toast.LENGTH_LONG).show();
                                break;
                            }
                            startDate = dateArray[0];
                            endDate = dateArray[1];
                            String start = format.format(startDate.getTime());
                            String end = format.format(endDate.getTime());
                            ReporteTopClientes.this.startDateText.setText(start);
                            ReporteTopClientes.this.endDateText.setText(end);
                            // Reloads with the confirmed range; the dialog is dismissed only after
                            // the load starts.
                            new RequestBD(start, end).execute();
                            alertdialog.dismiss();
                            break;
                    }
                }
            };
            
            startDateText.setOnClickListener(listener);
            endDateText.setOnClickListener(listener);
            v.findViewById(R.id.ok).setOnClickListener(listener);
            alertdialog.setView(v);
            alertdialog.show();
            return true;
        }
        else if (item.getItemId() == 200)
        {
            try
            {
                // Uses the label text and the adapter's current order, so any sort applied before
                // export carries into the PDF.
                new ReportePDF(getActivity()).printTopClientesPdf(startDateText.getText().toString(), endDateText.getText().toString(), ((AdapterTopClientes)gridView.getAdapter()).items);
                return true;
            }
            catch (Exception e)
            {
                // Any failure while building the PDF ends in this message. The item counts as
                // handled either way, so true is returned in both branches.
                Mensaje.showMessage(getActivity(), null, R.string.problema_generar_pdf, null);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle state)
    {
        // Keys must match the ones read back in onCreateView.
        state.putSerializable("fecha_inicial", startDate);
        state.putSerializable("fecha_final", endDate);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        startDateText = (TextView)view.findViewById(R.id.fecha_inicial);
        endDateText = (TextView)view.findViewById(R.id.fecha_final);
        gridView = (GridView)view.findViewById(R.id.grid_view);
        // Attaches an adapter with no items, so the grid counts zero rows until the first load
        // completes.
        gridView.setAdapter(new AdapterTopClientes());
        String start = dateFormat.format(startDate.getTime());
        String end = dateFormat.format(endDate.getTime());
        startDateText.setText(start);
        endDateText.setText(end);
        // Relies on onCreateView having already set startDate and endDate.
        new RequestBD(start, end).execute();
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        // cancel(false) does not interrupt a running query, but AsyncTask then calls onCancelled
        // instead of onPostExecute, so the detached grid is not touched.
        if (task != null) task.cancel(false);
        // Closes the dialog with the view, so it does not stay on screen after the fragment's view
        // is gone.
        progressDialog.dismiss();
    }
    
    /**
     * Loads the ranking for two date strings in the year-month-day form, on a worker thread, and
     * shows the progress dialog for the whole load.
     */
    public class RequestBD extends AsyncTask<Void, Void, List<ItemTopCliente>>
    {
        public final String startDate;
        public final String endDate;
        /**
         * Captured when the task is built on the main thread, so doInBackground does not need
         * getActivity while the fragment may be detaching.
         */
        private final FragmentActivity activity = getActivity();

        public RequestBD(String param1String1, String param1String2) 
        {
            startDate = param1String1;
            endDate = param1String2;
        }

        protected final List<ItemTopCliente> doInBackground(Void... params) 
        {
            // Runs off the main thread; the returned list goes unchanged to onPostExecute.
            return Venta.getTopClientes(activity, startDate, endDate);
        }

        protected final void onPostExecute(List<ItemTopCliente> result) 
        {
            progressDialog.dismiss();
            AdapterTopClientes adapter = (AdapterTopClientes)gridView.getAdapter();
            // The result replaces the list outright; a null result is shown as zero rows because
            // getCount checks for null.
            adapter.items = result;
            adapter.notifyDataSetChanged();
        }

        protected final void onPreExecute() 
        {
            // Registers itself as the task to cancel before showing the dialog, so onDestroyView
            // can find it.
            task = this;
            progressDialog.show();
        }
    }

    public class AdapterTopClientes extends BaseAdapter
    {
        /**
         * Raw list of ItemTopCliente rows. The load task sets it, the sort dialog reorders it and
         * the PDF export reads it.
         */
        public List items;

        /**
         * Returns zero before any load completes, which keeps the grid empty instead of failing.
         */
        public final int getCount()
        {
            if (items != null)
                return items.size();
            return 0;
        }

        public final Object getItem(int position)
        {
            return items.get(position);
        }
        
        public final long getItemId(int position)
        {
            // A row's id is simply its position, so ids change whenever the list is sorted.
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // Reuses a recycled row when the grid offers one and inflates a new one otherwise.
            if (view == null)
                view = ViewHelper.inflateView(parent, R.layout.grid_row_top_clientes, parent, false);
            
            ItemTopCliente item = (ItemTopCliente)items.get(position);
            
            TextView nombreProducto = ((TextView)view.findViewById(R.id.nombre));
            String nombre = item.nombre, codigo = item.code;
            nombreProducto.setText(nombre);
            ((TextView)view.findViewById(R.id.codigo)).setText(codigo.equals("") ? getString(R.string.no_hay_codigo): codigo);
            // The total, formatted with the app's decimal format, goes with the currency symbol
            // into the ganancias view. The view the helper returns, looked up by R.id.impuestos,
            // then receives the profit the same way.
            TextView impuestos = (TextView)ViewHelper.setTextAndFindView(currency, decimalFormat.format.format(item.total), ((TextView)view.findViewById(R.id.ganancias)), view, R.id.impuestos);
            ViewHelper.setTextConcat(currency, decimalFormat.format.format(item.profit), impuestos);
 
            return view;
        }
    }
}
