/*
 * Draws an ABC analysis as a line chart of cumulative percentages, from a list of items handed to
 * the fragment in its arguments under the key "items". onCreateView only inflates the layout.
 * onViewCreated then styles both Y axes, the X axis and the legend, and reads the list. In one
 * pass it accumulates each item's percentage, stores the running total and an A, B or C class on
 * the item, and collects the chart points and product names. The names feed a marker view, and the
 * single dataset is set on the chart last.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.ItemGraficoABC;
import com.solsavel.minegocio.view.CustomMarkerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ReporteABCGrafico extends Fragment
{
    public LineChart lineChart;

    public ReporteABCGrafico() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_reporte_abc_grafico, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        lineChart = view.findViewById(R.id.linechart_abc);

        // Configura el formato para la etiqueta en el eje Y.
        PercentFormatter formatoEtiqueta = new PercentFormatter();

        // Configura el eje izquierdo en la grafica.
        lineChart.getAxisLeft().setAxisMinimum(0);
        // The same integer resource sizes the axis text, the legend text and the legend form, so
        // changing it rescales all chart labels together.
        lineChart.getAxisLeft().setTextSize(
                getResources().getInteger(R.integer.tamano_texto_en_grafica_de_line) );
        lineChart.getAxisLeft().setTextColor(ColorTemplate.getHoloBlue());
        lineChart.getAxisLeft().setValueFormatter(formatoEtiqueta);

        // Configura el eje derecho en la grafica.
        lineChart.getAxisRight().setAxisMinimum(0);
        lineChart.getAxisRight().setTextSize(
                getResources().getInteger(R.integer.tamano_texto_en_grafica_de_line) );
        lineChart.getAxisRight().setTextColor(ColorTemplate.getHoloBlue());
        lineChart.getAxisRight().setValueFormatter(formatoEtiqueta);

        // Configura el eje X.
        lineChart.getXAxis().setTextColor(ColorTemplate.getHoloBlue());
        lineChart.getXAxis().setTextSize(
                getResources().getInteger(R.integer.tamano_texto_en_grafica_de_line) );

        // Agrega la animacion del grafica.
        lineChart.animateY(2000);

        // Configura la leyenda de la grafica.
        Legend l = lineChart.getLegend();
        l.setFormSize( getResources().getInteger(R.integer.tamano_texto_en_grafica_de_line) );
        l.setTextSize( getResources().getInteger(R.integer.tamano_texto_en_grafica_de_line) );

        // Obtiene la informacion a mostrar en la grafica.
        Bundle arg = getArguments();
        // If the key is absent the list is null and the method returns here, leaving the chart
        // styled but with no data.
        List<ItemGraficoABC> list = arg.getParcelableArrayList("items");
        if(list == null)
            return;

        // Calculo del reporte ABC en la grafica.
        NumberFormat formatoPorcentaje = new DecimalFormat("#.##");
        // Running sum of each item's percentage share, taken in list order, so the classes depend
        // on how the caller sorted the items.
        float total = 0;
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> xi = new ArrayList<>();
        ArrayList<String> nombre_productos = new ArrayList<>();
        for(int y = 0; y < list.size(); y++) {
            total += list.get(y).getPorValor();
            entries.add( new Entry(total, y) );
            // The cumulative value is also written back onto the item, so the items in this list
            // carry it after the loop.
            list.get(y).setPorAcum(total);
            // The thresholds apply to the running total: for shares of 50, 20 and 30 the totals
            // are 50, 70 and 100, giving classes A, B and C.
            if(total <= 60)
                list.get(y).setClase("A");
            else if(total <= 80)
                list.get(y).setClase("B");
            else
                list.get(y).setClase("C");
            // Names are collected in the same order as the entries, one per point.
            nombre_productos.add( list.get(y).getNombre() );
            xi.add( formatoPorcentaje.format(y) );
        }

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        LineDataSet lineDataSet = new LineDataSet(entries, getString(R.string.abc_reporte));
        lineDataSet.setDrawValues(false);
        lineDataSet.setColor(ColorTemplate.getHoloBlue());
        lineDataSet.setCircleColor(ColorTemplate.getHoloBlue());
        lineDataSet.setCircleRadius(3.2f);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillColor(ColorTemplate.getHoloBlue());
        lineDataSets.add(lineDataSet);

        // Asigna el marcador con los nombres de los productos.
        lineChart.setMarker(
                new CustomMarkerView(getActivity(), R.layout.marker_view, nombre_productos));
        lineChart.setData(new LineData(lineDataSets));
        lineChart.invalidate();
    }
}
