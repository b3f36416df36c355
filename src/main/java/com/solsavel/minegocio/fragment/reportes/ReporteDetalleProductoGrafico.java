/*
 * Draws a line chart of one product's sales and profit over a date range taken from the fragment
 * arguments. onViewCreated styles the axes and the legend and reads the product and the two dates.
 * Only when a product is present does it start a background task with the product's name and the
 * dates. The task turns the history rows into a JSON array holding sales and profit as strings,
 * and onPostExecute parses them back into two chart series plus a list of date labels. The running
 * task is kept in a field so onDestroyView can cancel it and close the progress dialog.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.reportes.grafico.ValueChart;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.view.CustomMarkerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReporteDetalleProductoGrafico extends Fragment {

    public LineChart chart;
    public ProgressDialog progressDialog;
    /**
     * Set by the task's onPreExecute, not at construction, so it stays null until a task actually
     * starts.
     */
    private RequestBD task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.cargando));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return inflater.inflate(R.layout.fragment_reporte_detalle_producto_grafico, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        chart = view.findViewById(R.id.chart);

        // Both value axes start at zero, so the filled sales and profit areas are drawn from a
        // common baseline.
        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisLeft().setTextSize(getResources().getInteger(R.integer.tamanio_fuente_1));
        chart.getAxisLeft().setTextColor(ColorTemplate.getHoloBlue());

        chart.getAxisRight().setAxisMinimum(0);
        chart.getAxisRight().setTextSize(getResources().getInteger(R.integer.tamanio_fuente_1));
        chart.getAxisRight().setTextColor(ColorTemplate.getHoloBlue());

        chart.getXAxis().setTextColor(ColorTemplate.getHoloBlue());
        chart.getXAxis().setTextSize(getResources().getInteger(R.integer.tamanio_fuente_1));

        // Animates the Y values over 2000 milliseconds once the data is drawn.
        chart.animateY(2000);

        Legend legend = chart.getLegend();
        legend.setFormSize(getResources().getInteger(R.integer.tamanio_fuente_1));
        legend.setTextSize(getResources().getInteger(R.integer.tamanio_fuente_1));

        // The arguments are expected to hold producto, fecha_inicial and fecha_final; with no
        // product the name label is not set and the chart gets no data.
        Bundle bundle = getArguments();

        Producto producto = bundle.getParcelable("producto");
        String fechaInicial = bundle.getString("fecha_inicial");
        String fechaFinal = bundle.getString("fecha_final");

        if(producto != null) {
            ((TextView)view.findViewById(R.id.nombre_producto)).setText(producto.getNombre());
            RequestBD r = new RequestBD();
            // The arguments must go in this order, name, first date, last date, because
            // doInBackground reads them by position.
            r.execute(producto.getNombre(), fechaInicial, fechaFinal);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    public class RequestBD extends AsyncTask <String, Void, JSONArray> {
        /**
         * Taken on the main thread when the task is created, so the background query holds its own
         * reference to the activity.
         */
        private final FragmentActivity activity = getActivity();

        @Override
        public void onPreExecute() {
            task = this;
            progressDialog.show();
        }

        @Override
        public JSONArray doInBackground(String... strings) {
            // strings: product name, first and last date; one row per date with sales and profit.
            JSONArray rows = new JSONArray();
            // One ValueChart per point: key becomes the date label, value the sales and
            // secondValue the profit.
            List<ValueChart> history = Venta.getHistorialProducto(activity, strings[0], strings[1], strings[2]);
            try {
                // A JSONException stops the loop, and the rows added so far are still returned.
                for (ValueChart v : history)
                    rows.put(new JSONObject().put("fecha", v.key).put("venta", String.valueOf(v.value)).put("ganancia", String.valueOf(v.secondValue)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rows;
        }

        @Override
        public void onPostExecute(JSONArray result) {
            progressDialog.dismiss();

            ArrayList<Entry> yValsA = new ArrayList<>();
            ArrayList<Entry> yValsB = new ArrayList<>();
            final ArrayList<String> xAxis = new ArrayList<>();

            if (result != null) {
                try {
                    // The row index i ties each sales and profit entry to the date at the same
                    // position in xAxis.
                    for(int i = 0; i < result.length(); i++){
                        JSONObject object = result.getJSONObject(i);

                        // Float.parseFloat reverses the String.valueOf applied in doInBackground.
                        yValsA.add(new Entry(Float.parseFloat(object.getString("venta")), i));
                        yValsB.add(new Entry(Float.parseFloat(object.getString("ganancia")), i));
                        xAxis.add(object.getString("fecha"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // One malformed row abandons the whole update, leaving the chart as it was.
                    return;
                }
            }

            // The sales series is holo blue and the profit series green; both are filled and drawn
            // without value labels.
            LineDataSet setA = new LineDataSet(yValsA, getString(R.string.sales));
            setA.setDrawValues(false);
            setA.setColor(ColorTemplate.getHoloBlue());
            setA.setDrawFilled(true);
            setA.setFillColor(ColorTemplate.getHoloBlue());

            LineDataSet setB = new LineDataSet(yValsB, getString(R.string.profit)); // add entries to dataset
            setB.setDrawValues(false);
            setB.setColor(Color.GREEN);
            setB.setCircleColor(Color.GREEN);
            setB.setDrawFilled(true);
            setB.setFillColor(Color.GREEN);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(setA);
            dataSets.add(setB);

            // The marker view is given the date label list built above.
            CustomMarkerView mv = new CustomMarkerView(getActivity(), R.layout.marker_view_chart, xAxis);
            chart.setMarker(mv);
            // Setting the data and invalidating redraws the chart; an empty result still installs
            // two empty series.
            chart.setData(new LineData(dataSets));
            chart.invalidate();
        }
    }
}
