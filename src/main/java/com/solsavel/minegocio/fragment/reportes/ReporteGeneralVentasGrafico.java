/*
 * Charts, as a line, the per-date values that Venta.getGananciaPorFecha returns for the date range
 * in the fragment's arguments, with a radio group choosing whether only pending sales are
 * included. onViewCreated builds the chart controller with the configured currency symbol and
 * decimal format and starts the first load, and each radio change starts another. Every load is a
 * RequestBD that registers in tareas and shows the shared progress dialog before querying off the
 * main thread, then unregisters, hides the dialog and passes the values to the chart.
 * onDestroyView cancels the registered loads and dismisses the dialog.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.reportes.grafico.LineChartController;
import com.solsavel.minegocio.fragment.reportes.grafico.ValueChart;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReporteGeneralVentasGrafico extends Fragment
    implements RadioGroup.OnCheckedChangeListener
{
    public String fechaInicial;
    public String fechaFinal;
    public LineChartController chartController; // gestión del grafico
    public ProgressDialog progressDialog;
    /**
     * Loads between onPreExecute and onPostExecute. Both callbacks run on the main thread, so the
     * list is only touched there and onDestroyView can cancel whatever is still pending.
     */
    private final List<RequestBD> tareas = new ArrayList<>();

    /**
     * Stores nothing. After recreation the dates are read again from the arguments, which the
     * framework keeps.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {}

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        // Needs arguments holding fecha_inicial and fecha_final. A missing key gives null, which
        // is passed through to the query unchanged.
        Bundle args = getArguments();
        // obtener argumentos
        fechaInicial = args.getString("fecha_inicial");
        fechaFinal = args.getString("fecha_final");
        // DialogProgress
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.espere));
        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it or the
        // view is destroyed.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return inflater.inflate(R.layout.fragment_reporte_general_ventas_grafico, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle state) {
        // inicializar group radio
        RadioGroup ctrl = (RadioGroup) v.findViewById(R.id.reporte_general_ventas_grafico_radiogrp_id);
            ctrl.setOnCheckedChangeListener(this);
        // inicializar grafico
        chartController = new LineChartController(
                AppConfig.getSimboloMoneda(getActivity()),
                new FormatoDecimal(AppConfig.getTipoFormato(getActivity())));
        chartController.setupChart(
                (LineChart) v.findViewById(R.id.reporte_general_ventas_grafico_linechart_id));
        // iniciar
        new RequestBD(
                fechaInicial,
                fechaFinal,
                ctrl.getCheckedRadioButtonId() == R.id.reporte_general_ventas_grafico_opcion_pendientes)
                .execute();
    }

    @Override
    public void onDestroyView() {
        for (RequestBD tarea : tareas) {
            // cancel(false) lets a running query finish, but AsyncTask then calls onCancelled
            // instead of onPostExecute, so a cancelled load never touches the chart or the dialog.
            tarea.cancel(false);
        }
        tareas.clear();
        progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(RadioGroup r, int checkedId) {
        // Loads already running are not cancelled here. Each one that completes redraws the chart,
        // so what is shown comes from the last one to finish.
        new RequestBD(
                fechaInicial,
                fechaFinal,
                checkedId == R.id.reporte_general_ventas_grafico_opcion_pendientes)
                .execute();
    }

    public class RequestBD extends AsyncTask<Void, Void, List<ValueChart>> {

        /**
         * Captured at construction so a later radio change does not alter a query already started.
         */
        public final String fechaInicio, fechaFin;
        public final boolean soloPendientes;

        public RequestBD(String inicio, String fin, boolean pendientes) {
            fechaInicio = inicio;
            fechaFin = fin;
            soloPendientes = pendientes;
        }

        @Override
        public void onPreExecute() {
            tareas.add(this);
            progressDialog.show();
        }

        @Override
        public List<ValueChart> doInBackground(Void... params) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return Venta.getGananciaPorFecha(
                    getActivity(),
                    fechaInicio,
                    fechaFin,
                    soloPendientes);
        }

        @Override
        public void onPostExecute(List<ValueChart> v) {
            // Unregister before the activity check so a detached fragment does not keep finished
            // loads in the list.
            tareas.remove(this);
            progressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            chartController.updateData(
                    getActivity().getColor(R.color.verdeoscuro),
                    getActivity().getColor(R.color.azul_oscuro_semi_aqua),
                    v);
        }
    }

}
