/*
 * Shows a per-employee attendance summary for a date range and can export it to PDF. The dates are
 * set once the view is restored, either to a default of one month back through today or to the
 * values kept in the saved state. They are then formatted as yyyy-MM-dd strings and handed to a
 * background task that queries the controller. The result is pushed into the grid's adapter. A
 * filter dialog lets the user pick a new range and, on acceptance, starts a fresh task. The PDF
 * action reads whatever rows the adapter currently holds together with the dates shown on screen.
 * Lifecycle order matters: onCreateView builds the formatters, onViewCreated binds the views and
 * adapter, and only then does onViewStateRestored launch the first query.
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
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.EmpleadoController;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import unnamed.CalendarFactory;
import unnamed.CollectionFactory;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

public class ReporteEmpleado extends Fragment {
    /**
     * Host activity, set in onAttach and cleared in onDetach; onCreateView and the dialogs use it
     * as their context, so they must run while the fragment is attached.
     */
    public Activity activity;

    // Views
    public ProgressDialog progressDialog;
    public GridView gridView;
    public TextView startDateView, endDateView, emptyView;

    // Helper
    public Calendar startDate, endDate;
    public EmpleadoController controller;
    public SimpleDateFormat dateFormat;
    public FormatoDecimal formatter;
    public String currency;
    /**
     * Most recently started query. Only this one is cancelled when the view is destroyed; a task
     * replaced by a newer filter keeps its reference only inside AsyncTask.
     */
    private ThreadBackgroundDataBase task;

    //region ::Estado de la Aplicación
    @Override public void onAttach (Context context){
        super.onAttach(context);
        try {
            // The cast fails for a context that is not an Activity; the catch hands that case to
            // the helper instead of letting it propagate as is.
            activity = (Activity) context;
        }
        catch (ClassCastException e){ CollectionFactory.throwClassCastException(); }
    }
    @Override public void onDetach(){
        super.onDetach();
        activity = null;
    }
    @Override public void onDestroyView(){
        super.onDestroyView();
        // cancel(false) lets a running query finish but stops onPostExecute from running, so a
        // late result never touches views that no longer exist.
        if(task != null) task.cancel(false);
        // The dialog is created in onCreateView, so it is always present here; dismissing it keeps
        // a visible progress window from outliving the view.
        progressDialog.dismiss();
    }
    @Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        setHasOptionsMenu(true);

        // Not cancelable, so the user can't dismiss it by hand; only onPostExecute or
        // onDestroyView close it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading_resource));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Locale.US keeps digits ASCII. The same pattern is what the controller receives and what
        // the range check compares as text.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        formatter  = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        currency   = AppConfig.getSimboloMoneda(activity);
        controller = new EmpleadoController(activity);

        return inflater.inflate(R.layout.fragment_view_report_employee, container, false);
    }
    @Override public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
        // A first creation gets the default range; on recreation the calendars saved in
        // onSaveInstanceState come back, so a filtered range survives rotation.
        if(savedInstanceState == null) {
            Calendar tmp1 = CalendarFactory.createWithFields(Calendar.HOUR, 0, Calendar.MINUTE, 0);
            tmp1.set(Calendar.SECOND, 0);
            // Moving back one month puts the start on the same day of the previous month, with the
            // clock fields zeroed as set above.
            tmp1.add(Calendar.MONTH, -1);
            Calendar tmp2 = Calendar.getInstance();
            tmp2.set(Calendar.HOUR,0);
            tmp2.set(Calendar.MINUTE,0);
            tmp2.set(Calendar.SECOND,0);
            startDate = tmp1;
            endDate = tmp2;
        }
        else{
            startDate = (Calendar) savedInstanceState.getSerializable("fecha_inicial");
            endDate   = (Calendar) savedInstanceState.getSerializable("fecha_final");
        }
        // These strings are shown and also passed to the query, so the dates on screen always
        // match the ones fetched. The PDF later reads them back from the views.
        String tmp3 = dateFormat.format(startDate.getTime());
        String tmp4 = dateFormat.format(endDate.getTime());
        startDateView.setText(tmp3);
        endDateView.setText(tmp4);
        task = new ThreadBackgroundDataBase(tmp3, tmp4);
        task.execute();
    }
    @Override public void onSaveInstanceState(Bundle outState) {
        // Calendar is Serializable, so the whole object is stored and cast back in
        // onViewStateRestored under the same keys.
        outState.putSerializable("fecha_inicial", startDate);
        outState.putSerializable("fecha_final", endDate);
    }
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Ids 200 and 300 are what onOptionsItemSelected switches on; changing one here means
        // changing it there too.
        menu.add(Menu.NONE, 200, 200, "pdf")
                .setIcon(R.drawable.icon_pdf)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 300, 300, R.string.lbl_dialog_filter)
                .setIcon(R.drawable.icon_calendar)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
    @Override public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == 300){
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_date_range, null, false);
            TextView ivRangeStart = view.findViewById(R.id.tvRangeStart);
            TextView ivRangeEnd   = view.findViewById(R.id.tvRangeEnd);
            ViewHelper.formatDate(startDate, dateFormat, ivRangeStart);
            ivRangeEnd.setText(dateFormat.format(endDate.getTime()));
            Calendar dateToday = Calendar.getInstance();
            // Pending choices for the dialog. The pickers only replace elements of this array, so
            // the fragment's startDate and endDate change only when Aceptar passes the check;
            // closing the dialog any other way leaves the applied range untouched.
            final Calendar[] array_dates = {startDate, endDate};
            DatePickerDialog picker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // Acts only while the picker is on screen, so a date-set callback that arrives
                    // when it is not shown writes nothing.
                    if(view.isShown()){
                        GregorianCalendar date_select = new GregorianCalendar(year, month, dayOfMonth);
                        // The tag tells which end of the range is being edited
                        if((Integer)view.getTag() == 1) {
                            ViewHelper.formatDate(date_select, dateFormat, ivRangeStart);
                            array_dates[0] = date_select;
                        }
                        else if((Integer)view.getTag() == 2) {
                            ViewHelper.formatDate(date_select, dateFormat, ivRangeEnd);
                            array_dates[1] = date_select;
                        }
                    }
                }
            }, dateToday.get(Calendar.YEAR), dateToday.get(Calendar.MONTH), dateToday.get(Calendar.DAY_OF_MONTH));
            // These helper calls adjust dateToday, and only its value after them is used below, as
            // the picker's minimum date.
            DatePickerHelper.setFieldsToMaximum(dateToday, Calendar.HOUR_OF_DAY, 11, Calendar.MINUTE, 12);
            DatePickerHelper.setFieldsToMaximum(dateToday, Calendar.SECOND, 13, Calendar.MILLISECOND, 14);
            DatePickerHelper.setFieldAndMinimum(dateToday, 11, DatePickerHelper.applyMaxDateAndShift(dateToday, picker.getDatePicker(), 1, -1, Calendar.HOUR_OF_DAY), 12, Calendar.MINUTE);
            DatePickerHelper.setFieldsToMinimum(dateToday, 13, Calendar.SECOND, 14, Calendar.MILLISECOND);
            // From here on the picker cannot select a day earlier than dateToday as adjusted
            // above.
            picker.getDatePicker().setMinDate(dateToday.getTimeInMillis());
            View.OnClickListener clickDates = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    switch ((Integer) v.getId()) {
                        case R.id.tvRangeStart :
                            // The picker opens on the pending start date from array_dates rather
                            // than on today, so reopening it shows the last choice.
                            if(startDate != null)
                                picker.getDatePicker().updateDate(array_dates[0].get(Calendar.YEAR), array_dates[0].get(Calendar.MONTH), array_dates[0].get(Calendar.DAY_OF_MONTH));
                            DatePickerHelper.showWithTag(1, picker.getDatePicker(), picker); break;
                        case R.id.tvRangeEnd :
                            if(endDate != null)
                                picker.getDatePicker().updateDate(array_dates[1].get(Calendar.YEAR), array_dates[1].get(Calendar.MONTH), array_dates[1].get(Calendar.DAY_OF_MONTH));
                            DatePickerHelper.showWithTag(2, picker.getDatePicker(), picker); break;
                        case R.id.btnAceptar :
                            // Because yyyy-MM-dd zero-pads month and day, string order equals date
                            // order; month 09 sorts before 10 because '0' < '1'. A start later
                            // than the end shows a toast and keeps the dialog open. Equal dates
                            // pass, giving a one-day range.
                            if (dateFormat.format(array_dates[0].getTime()).compareTo(dateFormat.format(array_dates[1].getTime())) > 0) {
                                Toast.makeText(getActivity(), R.string.msg_error_date_range, Toast.LENGTH_LONG).show();
                                return;
                            }
                            startDate = array_dates[0];
                            endDate   = array_dates[1];
                            String tmp1 = dateFormat.format(startDate.getTime());
                            String tmp2 = dateFormat.format(endDate.getTime());
                            startDateView.setText(tmp1);
                            endDateView.setText(tmp2);
                            // A new task is started without cancelling the previous one; each task
                            // writes its own result into the adapter when it finishes.
                            task = new ThreadBackgroundDataBase(tmp1, tmp2);
                            task.execute();
                            dialog.dismiss();
                            break;
                    }
                }
            };
            ivRangeStart.setOnClickListener(clickDates);
            ivRangeEnd.setOnClickListener(clickDates);
            view.findViewById(R.id.btnAceptar).setOnClickListener(clickDates);
            dialog.setView(view);
            dialog.show();
        }
        else if(item.getItemId() == 200){
            ReportePDF builder = new ReportePDF(getActivity());
            try {
                // Uses the rows last delivered by a query and the dates currently displayed, so
                // the PDF matches what is on screen rather than the dialog's pending choices.
                builder.buildEmployeeReport(startDateView.getText().toString(), endDateView.getText().toString(), ((Adapatador)gridView.getAdapter()).items);
                return true;
            }
            catch(Exception e){
                Mensaje.showMessage(activity, null, R.string.msg_ex_pdf_build, null);
                e.printStackTrace();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override public void onViewCreated(View view, Bundle savedInstanceState){
        startDateView = view.findViewById(R.id.pd_inicial);
        endDateView   = view.findViewById(R.id.pd_final);
        emptyView     = view.findViewById(R.id.tvEmpty);
        gridView      = view.findViewById(R.id.gvEmployeeDias);
        // An empty adapter is installed up front because onPostExecute and the PDF action cast
        // gridView's adapter and assign its items.
        gridView.setAdapter(new Adapatador());
    }
    //endregion

    public class ThreadBackgroundDataBase extends AsyncTask<Void, Void, List<EmpleadoController.EmpleadoInfo>>{
        public final String startDateText, endDateText;
        public ThreadBackgroundDataBase(String startDateText, String endDateText) {
            this.startDateText = startDateText;
            this.endDateText   = endDateText;
        }
        @Override public List<EmpleadoController.EmpleadoInfo> doInBackground(Void... params){
            // Runs on a worker thread, so it must not touch any views; the result goes to
            // onPostExecute on the main thread.
            return controller.getResumenAsistencias(startDateText, endDateText);
        }
        @Override public void onPreExecute(){
            progressDialog.show();
        }
        @Override public void onPostExecute(List<EmpleadoController.EmpleadoInfo> result){
            progressDialog.dismiss();
            // The empty label shows for both a null and a zero-size result; the adapter accepts
            // null because getCount treats it as zero rows.
            emptyView.setVisibility(result == null || result.size() == 0 ? View.VISIBLE : View.GONE);
            Adapatador adapter = (Adapatador) gridView.getAdapter();
            adapter.items = result;
            adapter.notifyDataSetChanged();
        }
    }

    public class Adapatador extends BaseAdapter {
        public List<EmpleadoController.EmpleadoInfo> items;
        @Override public int getCount() {
            // A null list means no query has finished yet and yields an empty grid, so getItem and
            // getView are never asked for a row.
            return (items == null) ? 0 : items.size();
        }
        @Override public Object getItem(int position) {
            return items.get(position);
        }
        @Override public long getItemId(int position) {
            return position;
        }
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they come, and every field is overwritten below, so no
            // stale text from an earlier employee remains.
            if(convertView == null)
                convertView = ViewHelper.inflateView(parent, R.layout.grid_item_view_employee_list, parent, false);
            EmpleadoController.EmpleadoInfo item = items.get(position);

            TextView nombre_empleado = convertView.findViewById(R.id.tvNombre);
            // Null and empty names both show the same placeholder string; the label below follows
            // the same rule.
            nombre_empleado.setText((item.nombre == null ||item.nombre.equals("")) ?
                                        getString(R.string.property_runtime_null_field) : item.nombre);

            TextView etiqueta_empleado = convertView.findViewById(R.id.tvEtiqueta);
            etiqueta_empleado.setText((item.etiqueta == null || item.etiqueta.equals("")) ?
                                        getString(R.string.property_runtime_null_field) : item.etiqueta);

            TextView total_asistencias = convertView.findViewById(R.id.tvTotalFechasAsistidas);
            // Counts are run through the configured decimal format and prefixed with "#". Retardos
            // and faltas use the same layout.
            total_asistencias.setText("#".concat(formatter.format.format(item.asistencias)));

            TextView total_faltistencias = convertView.findViewById(R.id.tvTotalFechasFaltantes);
            total_faltistencias.setText("#".concat(formatter.format.format(item.faltas)));

            TextView total_retardos = convertView.findViewById(R.id.tvTotalFechasRetardo);
            total_retardos.setText("#".concat(formatter.format.format(item.retardos)));

            TextView pago_periodo = convertView.findViewById(R.id.tvTotalPagadoPeriodo);
            // The payment is formatted like the counts and paired with the currency symbol read
            // from AppConfig in onCreateView.
            ViewHelper.setTextConcat(currency, formatter.format.format(item.pagos), pago_periodo);
            return convertView;
        }
    }
}
