/*
 * Lists one day's purchases or purchase orders, chosen with a radio group and a date picker whose
 * allowed range is set in onCreateView. Each load is a RequestBD task given the checked radio
 * button id and a Calendar for the day. A load starts when the view is created, when a date is set
 * and when the radio selection changes. Tasks register themselves in tareas so onDestroyView can
 * cancel all pending ones. Each result either replaces the RecyclerView adapter with one built for
 * its kind of list or shows an empty message.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterListCompras;
import com.solsavel.minegocio.adapter.AdapterListComprasPedidos;
import com.solsavel.minegocio.modelo.Compra;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import unnamed.DatePickerHelper;

public class ReporteCompras extends Fragment implements
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener {

    //Resultados radioGroup
    private RadioGroup radioGroup;

    //Controles de la vista
    private TextView emptyText;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;

    /*Controles del proceso*/
    private DatePickerDialog datePickerDialog;
    private ProgressDialog progressDialog;
    /**
     * Holds every RequestBD in progress: added in onPreExecute and removed in onPostExecute.
     */
    private final List<RequestBD> tareas = new ArrayList<>();

    //Formato de la fecha
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.purchases));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        //Obtener la fecha actual y el componente DatePicker
        Calendar calendar = Calendar.getInstance();
        // The picker starts at today, or after recreation at the date saved under "fecha" in
        // onSaveInstanceState.
        if(savedInstanceState == null)
            datePickerDialog = new DatePickerDialog(getActivity(), this,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        else{//Restaurar el estado del fragmento, recuperar la fecha del picker
            Calendar fecha = (Calendar) savedInstanceState.getSerializable("fecha");
            datePickerDialog =
                    new DatePickerDialog(getActivity(), this, fecha.get(Calendar.YEAR), fecha.get(Calendar.MONTH), fecha.get(Calendar.DAY_OF_MONTH));
        }
        // calendar, still today's date, is reshaped by the helper calls below, which also receive
        // the picker. Its final time in milliseconds becomes the picker's minimum date.
        DatePickerHelper.setFieldsToMaximum(calendar, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY,
                Calendar.MINUTE, Calendar.MINUTE);
        DatePickerHelper.setFieldsToMaximum(calendar, Calendar.SECOND, Calendar.SECOND,
                Calendar.MILLISECOND, Calendar.MILLISECOND);
        int restar = DatePickerHelper.applyMaxDateAndShift(calendar, datePickerDialog.getDatePicker(), 1, -1, 11);
        DatePickerHelper.setFieldAndMinimum(calendar, Calendar.HOUR_OF_DAY, restar, Calendar.MINUTE, Calendar.MINUTE);
        DatePickerHelper.setFieldsToMinimum(calendar, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
        //Fecha mínima del selector
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        return inflater.inflate(R.layout.fragment_reporte_compras, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Referencia a los controles de la vista
        recyclerView = view.findViewById(R.id.rvLista);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        emptyText = (TextView) view.findViewById(R.id.emptyText);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        //Boton de picker
        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        int opcionSeleccionada = radioGroup.getCheckedRadioButtonId();
        // The first load uses the radio button checked in the layout and the picker's current
        // date.
        new RequestBD(opcionSeleccionada).execute(Reporte.pickerToCalendar(datePickerDialog.getDatePicker()));
    }


    //Eventos para el scroll del recycler view
    @Override
    public void onResume() {
        super.onResume();
        // Added in onResume and cleared in onPause, so resuming never stacks listeners. It hides
        // the button while a list is dragged or settling.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView v, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)
                    fab.hide();
                else
                    fab.show();
            }
        });
    }

    @Override
    public void onPause() {
        recyclerView.clearOnScrollListeners();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) means AsyncTask skips onPostExecute for these tasks, so they never update
        // the destroyed views.
        for (RequestBD tarea : tareas) {
            tarea.cancel(false);
        }
        tareas.clear();
        progressDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView to rebuild the picker on the same date.
        outState.putSerializable("fecha", Reporte.pickerToCalendar(datePickerDialog.getDatePicker()));
    }

    @Override
    public void onClick(View view) {
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // Reacts only while the picker is on screen. The chosen day is loaded as a calendar at
        // midnight, local time.
        if(datePicker.isShown()) {
            Calendar calendar = new GregorianCalendar(year, month, dayOfMonth);
            int opcionSeleccionada = radioGroup.getCheckedRadioButtonId();
            new RequestBD(opcionSeleccionada).execute(calendar);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int option) {
        int opcionSeleccionada = radioGroup.getCheckedRadioButtonId();
        new RequestBD(opcionSeleccionada).execute(Reporte.pickerToCalendar(datePickerDialog.getDatePicker()));
    }

    /**
     * Uses a raw List because it returns either orders or purchases. onPostExecute picks the
     * matching adapter by opcion.
     */
    private class RequestBD extends AsyncTask<Calendar, Void, List> {

        private final int opcion;
        /**
         * Captured when the task is built on the main thread, so doInBackground uses this
         * reference.
         */
        private final FragmentActivity activity = getActivity();

        public RequestBD(int opcion) {
            this.opcion = opcion;
        }

        //Configurar el Progress Dialog
        @Override
        protected void onPreExecute() {
            // Several tasks can overlap and share this dialog, and each one dismisses it when it
            // finishes.
            tareas.add(this);
            progressDialog.show();
        }

        //Obtener la lista de las compras o pedidos del día
        @Override
        protected List doInBackground(Calendar... calendars) {
            // The orders query takes the day as yyyy-MM-dd text, ordered by folio. Any other
            // checked id loads purchases with the Calendar itself.
            if(opcion == R.id.rbPedidos)
                //Orden por folio
                return CompraPedido.findFiltrado(activity,
                        dateFormat.format(calendars[0].getTime()), false, "folio", null);
            return Compra.getByDay(activity, calendars[0]);
        }

        @Override
        protected void onPostExecute(List list) {
            tareas.remove(this);
            if(opcion == R.id.rbPedidos){//Resumen de pedidos
                if (list != null && list.size() > 0) {
                    emptyText.setVisibility(View.GONE);
                    AdapterListComprasPedidos adapterListComprasPedidos = new AdapterListComprasPedidos(getActivity(), list);
                    recyclerView.setAdapter(adapterListComprasPedidos);
                } else {//Ningún pedido
                    emptyText.setText(getString(R.string.no_purchase_orders));
                    emptyText.setVisibility(View.VISIBLE);
                }
            }else{//Resumen de compras
                if(list != null && list.size() > 0) {
                    emptyText.setVisibility(View.GONE);
                    FragmentActivity activity = getActivity();
                    AdapterListCompras adapterListCompras = new AdapterListCompras();
                    // Purchase rows get a format that includes hours and minutes, unlike the
                    // date-only format used for the orders query.
                    adapterListCompras.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                    adapterListCompras.activity = activity;
                    adapterListCompras.compras = list;
                    adapterListCompras.formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(activity));
                    recyclerView.setAdapter(adapterListCompras);
                }else{//Ninguna compra
                    emptyText.setText(getString(R.string.no_purchases));
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
            progressDialog.dismiss();
        }
    }
}
