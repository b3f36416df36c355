/*
 * Shows each supplier's purchase total for a date range in a grid. Restoring view state builds
 * default calendars or reloads saved ones, writes them to the header views and starts a background
 * query through ProveedorController. The query's result replaces the adapter's list and toggles
 * the empty view. The options menu offers a sort dialog, a PDF export of the current list and a
 * range dialog whose listeners work on the same calendar objects. onCreateView must run before
 * onViewStateRestored, because the date format and controller it creates are used there.
 */
package com.solsavel.minegocio.fragment.reportes;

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
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.ProveedorController;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.CalendarFactory;
import unnamed.ViewHelper;
import unnamed.DatePickerHelper;
import unnamed.CollectionFactory;

public class ReporteTopProveedor extends Fragment {

    /**
     * Start of the range; its time is midnight on a first show. Both calendars are saved in
     * onSaveInstanceState, and the range dialog gets these same objects through an array.
     */
    public Calendar startCalendar;

    public Calendar endCalendar;

    public TextView startDateView;

    public TextView endDateView;

    public GridView gridView;

    public TextView emptyView;

    public ProveedorController controller;

    /**
     * Set in onAttach and cleared in onDetach, so code using it after detach sees null.
     */
    public Activity activity;

    public ProgressDialog progressDialog;

    /**
     * The task assigns itself here in onPreExecute, so onDestroyView can cancel the most recently
     * started query.
     */
    private ThreadBackgroundDataBase task;

    /**
     * yyyy-MM-dd with Locale.US keeps ASCII digits on any device locale; the same strings go to
     * the query, the header views and the PDF.
     */
    public SimpleDateFormat dateFormat;

    public FormatoDecimal decimalFormat;

    public String currencySymbol;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.activity = (Activity) context;
        } catch (ClassCastException e) {
            // A context that is not an Activity is handed to
            // CollectionFactory.throwClassCastException and is not stored.
            CollectionFactory.throwClassCastException();
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem opcion;
        // Ids 100, 200 and 300 are the values onOptionsItemSelected matches for sort, PDF and date
        // range; the order values keep the icons in that order.
        opcion = menu.add(0, 100, 100,R.string.acciones);
        opcion.setIcon(R.drawable.ic_sort_blanco);
        opcion.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        opcion =  menu.add(0,200,200,"pdf");
        opcion.setIcon(R.drawable.ic_pdf_blanco);
        opcion.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        opcion =  menu.add(0,300,300,R.string.rango_fecha);
        opcion.setIcon(R.drawable.ic_calendario_blanco);
        opcion.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        this.setHasOptionsMenu(true);
        this.progressDialog = new ProgressDialog(this.getActivity());
        this.progressDialog.setMessage(this.getString(R.string.cargando));
        // The dialog cannot be dismissed by the user, so only onPostExecute and onDestroyView
        // close it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.dateFormat = new  SimpleDateFormat("yyyy-MM-dd", Locale.US);
        this.controller = new ProveedorController(this.activity);
        this.decimalFormat = new FormatoDecimal(AppConfig.getTipoFormato(this.activity));
        this.currencySymbol = AppConfig.getSimboloMoneda(this.activity);
        return inflater.inflate(R.layout.fragment_reportes_proveedores, container, false);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // cancel(false) lets a running query finish but skips onPostExecute, so the result never
        // touches destroyed views.
        if(this.task != null) this.task.cancel(false);
        this.progressDialog.dismiss();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 100) {
            // Choice indexes 0 (name) and 1 (purchases) are what ProveedorSortListener receives.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            CharSequence[] items = {getString(R.string.nombre),
                    getString(R.string.compras)};
            builder.setTitle(R.string.ordenar_por);
            builder.setItems(items, new ProveedorSortListener(this));
            builder.show();
            return true;
        }

        if(item.getItemId() == 300){
            AlertDialog dateDialog =  new AlertDialog.Builder(this.activity).create();

            final View dialogo = LayoutInflater.from(this.getActivity()).inflate(
                    R.layout.dialogo_seleccion_rango_fecha, null, false);


            final TextView startDate = dialogo.findViewById(R.id.vista_fecha_inicial);
            final TextView endDate = dialogo.findViewById(R.id.vista_fecha_final);

            // The dialog's fields start from the current range, in the same format as the header.
            ViewHelper.formatDate(this.startCalendar, this.dateFormat, startDate);
            endDate.setText(this.dateFormat.format(this.endCalendar.getTime()));

            // Starts at the current time and is the date the picker opens on; the helper calls
            // below change it in place, so their order decides the value that setMinDate gets.
            Calendar lastYearCalendar = Calendar.getInstance();
            final Calendar calendarios[] = {this.startCalendar, this.endCalendar};
            DatePickerDialog datePicker;

            datePicker = new DatePickerDialog(activity,
                    new ProveedorDateSetListener(this, startDate, calendarios, endDate),
                    lastYearCalendar.get(Calendar.YEAR), lastYearCalendar.get(Calendar.MONTH),
                    lastYearCalendar.get(Calendar.DAY_OF_MONTH));
            // Restrict the selectable range of the date picker
            DatePickerHelper.setFieldsToMaximum(lastYearCalendar, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY,
                    Calendar.MINUTE, Calendar.MINUTE);
            DatePickerHelper.setFieldsToMaximum(lastYearCalendar, Calendar.SECOND, Calendar.SECOND,
                    Calendar.MILLISECOND, Calendar.MILLISECOND);
            DatePickerHelper.setFieldAndMinimum(lastYearCalendar, Calendar.HOUR_OF_DAY,
                    DatePickerHelper.applyMaxDateAndShift(lastYearCalendar, datePicker.getDatePicker(),
                            Calendar.YEAR, -1, Calendar.HOUR_OF_DAY),
                    Calendar.MINUTE, Calendar.MINUTE);
            DatePickerHelper.setFieldsToMinimum(lastYearCalendar, Calendar.SECOND, Calendar.SECOND,
                    Calendar.MILLISECOND, Calendar.MILLISECOND);
            datePicker.getDatePicker().setMinDate(lastYearCalendar.getTimeInMillis());

            // One listener instance serves both date fields and the accept button, sharing the
            // picker, the calendars array and the dialog.
            ProveedorDateRangeListener listener = new ProveedorDateRangeListener(this, datePicker, calendarios, dateDialog);
            startDate.setOnClickListener(listener);
            endDate.setOnClickListener(listener);
            dialogo.findViewById(R.id.boton_aceptar).setOnClickListener(listener);

            dateDialog.setView(dialogo);
            dateDialog.show();
            return true;
        }
        if(item.getItemId() == 200){
            // Exports the adapter's current list with the header texts as range; any exception,
            // including a failed adapter cast, shows the PDF error message instead of crashing.
            try {
                (new ReportePDF(this.getActivity())).generateProviderReport(startDateView.getText().toString(),
                        endDateView.getText().toString(), ((Adapatador)gridView.getAdapter()).items);
            } catch (Exception e) {
                Mensaje.showMessage(this.getActivity(), null, R.string.error_generar_pdf, null);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Calendar is Serializable, so the exact range survives recreation and is read back in
        // onViewStateRestored.
        outState.putSerializable("fecha_inicial", this.startCalendar);
        outState.putSerializable("fecha_final", this.endCalendar);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.startDateView = view.findViewById(R.id.vista_fecha_inicial_informe);
        this.endDateView = view.findViewById(R.id.vista_fecha_final_informe);
        this.emptyView = view.findViewById(R.id.vista_vacio);
        this.gridView = view.findViewById(R.id.grillero);
        // The adapter starts with no list, so getCount reports 0 until the first query fills it.
        this.gridView.setAdapter(new Adapatador());
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        String from;
        String until;
        Calendar startCalendar, endCalendar;
        // A null bundle means a first show. The default range starts today at 00:00:00.000 moved
        // back one month; Calendar.add clamps the day, so day 31 becomes the last day of a shorter
        // month, such as day 30.
        if(savedInstanceState == null){
            startCalendar = CalendarFactory.createWithFields(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);
            startCalendar.add(Calendar.MONTH, -1);

            endCalendar = Calendar.getInstance();
            endCalendar.set(Calendar.HOUR, 0);
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.SECOND, 0);
        } else {
            // Saved calendars replace the defaults; both keys are written in onSaveInstanceState.
            startCalendar = (Calendar) savedInstanceState.getSerializable("fecha_inicial");
            endCalendar = (Calendar) savedInstanceState.getSerializable("fecha_final");

        }
           
        this.startCalendar = startCalendar;
        this.endCalendar = endCalendar;
        // Formatting drops the time part, so only dates reach the header and the query started
        // just after, which reloads the list on every restore.
        from = this.dateFormat.format(this.startCalendar.getTime());
        until = this.dateFormat.format(this.endCalendar.getTime());
        this.startDateView.setText(from);
        this.endDateView.setText(until);
        (new ThreadBackgroundDataBase(from, until)).execute();
    }

    /**
     * getCount guards against a null list, but getItem and getView index it directly, so they rely
     * on the grid asking only for positions below getCount.
     */
    public class Adapatador extends BaseAdapter{

        public List<ProveedorController.ProveedorInfo> items;

        @Override
        public final int getCount() {
            return this.items==null?0:this.items.size();
        }

        @Override
        public final Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View contentView, ViewGroup parent) {
            String name;
            String empresa;
            TextView nameView;
            TextView empresaView;
            TextView totalCompras;
            if(contentView == null){
                // A new row is inflated only when the grid has no recycled view to reuse.
                contentView = ViewHelper.inflateView(parent, R.layout.item_reporte_proveedor, parent, false);
            }

            ProveedorController.ProveedorInfo proveedor = this.items.get(position);

            nameView = contentView.findViewById(R.id.vista_proveedor);
            // The local empresa holds the supplier name and name holds the company; each falls
            // back to a placeholder string when null or empty.
            empresa = proveedor.nombreProveedor;
            name = proveedor.empresa;
            nameView.setText(empresa!=null&&!empresa.equals("")?
                    proveedor.nombreProveedor:getString(R.string.proveedor));
            empresaView = contentView.findViewById(R.id.vista_empresa);
            empresaView.setText(name!=null&&!name.equals("")?
                    name:getString(R.string.empresa));

            totalCompras = contentView.findViewById(R.id.vista_recaudo);

            // The currency symbol goes before the purchases total, which is formatted in the app's
            // configured number style.
            ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(proveedor.compras), totalCompras);
            return contentView;
        }
    }

    /**
     * Queries one range off the UI thread; from and until are yyyy-MM-dd strings made by
     * dateFormat.
     */
    public class ThreadBackgroundDataBase extends AsyncTask<Void, Void, List<ProveedorController.ProveedorInfo>> {

        public final String from;

        public final String until;

        public ThreadBackgroundDataBase(String from, String until){
            this.from = from;
            this.until = until;
        }

        @Override
        public final void onPreExecute() {
            // Runs on the UI thread before the query, so the dialog is up and the task can be
            // cancelled before any background work starts.
            task = this;
            progressDialog.show();
        }

        @Override
        public final List<ProveedorController.ProveedorInfo> doInBackground(Void... params) {
            // Only the controller is used off the UI thread; views are touched only in
            // onPreExecute and onPostExecute.
            return controller.listarComprasPorPeriodo(from, until);
        }

        @Override
        public final void onPostExecute(List<ProveedorController.ProveedorInfo> data) {
            progressDialog.dismiss();
            // A null or empty result shows the empty view; the adapter still receives the list,
            // and getCount treats null as zero.
            emptyView.setVisibility(data==null||data.size()==0?View.VISIBLE:View.GONE);
            Adapatador adaptador = ((Adapatador) gridView.getAdapter());
            adaptador.items = data;
            adaptador.notifyDataSetChanged();
        }
    }
}
