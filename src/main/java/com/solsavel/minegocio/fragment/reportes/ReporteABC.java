package com.solsavel.minegocio.fragment.reportes;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterListItemsABC;
import com.solsavel.minegocio.fragment.reportes.grafico.CustomTransparentMarker;
import com.solsavel.minegocio.modelo.ItemGraficoABC;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows sales items with their ABC class in a list, plus an optional cumulative percentage line
 * chart. The data is loaded in the background once the view is created.
 */
public class ReporteABC extends Fragment
{
    public ProgressDialog progressDialog;
    public ListView listView;
    public LineChart lineChart;
    private RequestBD task;

    public ReporteABC() {}

    /**
     * The ids 50 and 200 are the ones matched in onOptionsItemSelected, so changing one requires
     * changing the other.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Opcion para mostrar la informacion del reporte ABC.
        menu.add(Menu.NONE, 50, 50, "info")
                .setIcon(R.drawable.info_24px)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Evento para generar el reporte PDF.
        menu.add(Menu.NONE, 200, 200, "PDF")
                .setIcon(R.drawable.description_24px)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without this, onCreateOptionsMenu is never called and the info and PDF icons don't
        // appear.
        setHasOptionsMenu(true);

        // Inicializa la barra de progreso circular.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.cargando));
        // The dialog is not cancelable, so it only closes through the dismiss in onPostExecute or
        // onDestroyView.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return inflater.inflate(R.layout.fragment_reporte_abc, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Entra si el usuario selecciona el icono del menu 'info'.
        if( item.getItemId() == 50 ) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_info_abc, null, false);
            dialog.setView(view);
            dialog.show();
        }
        // Entra si el usuario selecciona el icono del menu 'pdf'.
        else if(item.getItemId() == 200) {
            ReportePDF reportePDF = new ReportePDF(getActivity());
            try {
                // When the query returned no rows, no adapter was set, so this throws. The catch
                // below then reports it as a PDF export error.
                AdapterListItemsABC adapter = (AdapterListItemsABC) listView.getAdapter();
                ArrayList<ItemGraficoABC> list = adapter.items;
                // Genera el reporte PDF con la informacion del reporte ABC.
                reportePDF.generateAbcReport(list);
            } catch (Exception e) {
                Mensaje.showMessage(getActivity(), null, R.string.error_exportar_reporte_pdf, null);
                e.printStackTrace();
            }
        }
        else
            return super.onOptionsItemSelected(item);

        // Both handled items report the event as consumed so it doesn't propagate further.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Inicializa el control de la lista.
        listView = view.findViewById(R.id.listView_abc);

        // Configura el grafico de lineas.
        // Entra si el usuario habilito la grafica del reporte ABC.
        if(AppConfig.getGraficaReporte(getActivity())) {
            // lineChart is only assigned here. onPostExecute treats a null lineChart as the chart
            // being disabled and skips all chart work.
            lineChart = view.findViewById(R.id.linechart_abc);
            // This text appears when onPostExecute sets null data on the chart.
            lineChart.setNoDataText(lineChart.getContext().getString(R.string.general_no_hay_datos));
            CustomTransparentMarker marker = new CustomTransparentMarker(lineChart.getContext());
            marker.setChartView(lineChart);
            lineChart.setMarker(marker);
            lineChart.getLegend().setEnabled(false);
            lineChart.getDescription().setEnabled(false);
            lineChart.setDrawGridBackground(false);
            lineChart.getXAxis().setEnabled(false);

            YAxis yAxisLeft = lineChart.getAxisLeft();
            yAxisLeft.setLabelCount(5, false);
            yAxisLeft.setTextColor(lineChart.getContext().getColor(R.color.colorPrimary));

            YAxis yAxisRight = lineChart.getAxisRight();
            yAxisRight.setLabelCount(5, false);
            yAxisRight.setDrawGridLines(false);
            yAxisRight.setTextColor(lineChart.getContext().getColor(R.color.colorPrimary));

            lineChart.fitScreen();
            // This clears any highlighted point so no marker is shown when the chart loads.
            lineChart.highlightValue(null);
            lineChart.animateY(2000);
        }
        // El usuario no habilito la grafica del reporte ABC.
        else
            view.findViewById(R.id.linechart_abc).setVisibility(View.GONE);

        // Obtiene los datos para el reporte ABC.
        new RequestBD().execute();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if(task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    // Consulta la informacion para el reporte ABC en un proceso en segundo plano.
    @SuppressLint("StaticFieldLeak")
    public class RequestBD extends AsyncTask<Void, Void, List<ItemGraficoABC>>
    {
        private final FragmentActivity activity = getActivity();

        @Override
        public void onPreExecute() {
            task = this;
            // Muestra la barra de progreso.
            progressDialog.show();
        }

        @Override
        public List<ItemGraficoABC> doInBackground(Void... args) {
            // Consulta la informacion para el reporte ABC.
            return Venta.getTotalesPorProducto(activity);
        }

        /**
         * Classification uses the running sum of percentages: up to 60 is A, up to 80 is B, and
         * anything above is C. For example, 50, 20, 15 and 15 give 50 (A), 70 (B), 85 (C) and 100
         * (C).
         */
        @Override
        public void onPostExecute(List<ItemGraficoABC> list) {
            float total = 0;
            float acumulado = 0;

            // Cierra la barra de progreso.
            progressDialog.dismiss();

            // On null or empty results the list keeps no adapter, and the PDF option depends on
            // that adapter.
            if(list != null && list.size() > 0) {
                // Realiza el calculo la informacion para el reporte ABC
                // que se mostrara en la lista.
                for(int y = 0; y < list.size(); y++) {
                    acumulado += list.get(y).getPorValor();
                    list.get(y).setPorAcum(acumulado);

                    if(acumulado <= 60)
                        list.get(y).setClase("A");
                    else if(acumulado <= 80)
                        list.get(y).setClase("B");
                    else
                        list.get(y).setClase("C");
                }
                // Muestra la informacion en la lista.
                AdapterListItemsABC adapter = new AdapterListItemsABC();
                adapter.decimalFormat = new DecimalFormat("#.##");
                // This cast only succeeds when the query returns an ArrayList.
                adapter.items = (ArrayList<ItemGraficoABC>) list;
                listView.setAdapter(adapter);
            }

            // Entra si la grafica del reporte ABC no fue inicializada.
            if(lineChart == null)
                return;

            // Realiza el calculo de la informacion para el reporte ABC
            // que se mostrara en la grafica.
            if(list != null && list.size() >= 1) {
                // This uses the same running sum and thresholds as the list above. Point colors
                // follow the class: green for A, orange for B and red for C.
                NumberFormat formato = new DecimalFormat("#.##");
                List<Entry> entries = new ArrayList<>();
                List<Integer> colores = new ArrayList<>();
                for(int y = 0; y < list.size(); y++) {
                    total += list.get(y).getPorValor();
                    // X is the item position and Y is the cumulative percentage.
                    Entry entry = new Entry(y, total);
                    list.get(y).setPorAcum(total);
                    if(total <= 60) {
                        colores.add(getActivity().getColor(R.color.green));
                    }
                    else if(total <= 80) {
                        colores.add(getActivity().getColor(R.color.orange));
                    }
                    else {
                        colores.add(getActivity().getColor(R.color.red));
                    }
                    String nombre = list.get(y).getNombre();
                    String descripcion = list.get(y).getNombre();
                    String porcentaje = formato.format(list.get(y).getPorValor()) + "%";
                    // The entry data carries the name, the description and the formatted value as
                    // three newline-separated lines for the marker.
                    entry.setData(nombre + "\n" + descripcion + "\n" + porcentaje);
                    entries.add(entry);
                }
                // Muestra la informacion en la grafica de linea.
                LineDataSet lineDataSet = new LineDataSet(entries, getString(R.string.abc_reporte));
                lineDataSet.setDrawValues(false);
                // There is one color per entry in the same order, so each point and segment takes
                // its item's class color.
                lineDataSet.setColors(colores);
                lineDataSet.setCircleColors(colores);
                lineDataSet.setCircleRadius(3.2f);
                lineDataSet.setDrawFilled(true);
                lineDataSet.setFillColor(getActivity().getColor(R.color.colorPrimary));
                List<ILineDataSet> iLineDataSets = new ArrayList<>();
                iLineDataSets.add(lineDataSet);
                LineData lineData = new LineData(iLineDataSets);
                lineChart.setData(lineData);
                lineChart.invalidate();
            } else {
                // No hay informacion para mostrar en la grafica de linea.
                lineChart.setData(null);
                lineChart.invalidate();
            }
        }
    }
}
