/*
 * Turns a list of ValueChart points into MPAndroidChart line data and styles the line chart that
 * shows it. setupChart must run before updateData, because it stores the chart that updateData
 * writes to and installs the CustomTransparentMarker. updateData builds one filled cubic-Bezier
 * series from each point's value. When any point has a second value, it adds a second series in
 * perdidaColor, and every entry carries the three-line text the marker shows.
 */
package com.solsavel.minegocio.fragment.reportes.grafico;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.ArrayList;
import java.util.List;

public class LineChartController {
    public final FormatoDecimal formatter;
    public final String unit;
    /**
     * Only setupChart assigns this field, so updateData throws NullPointerException if it runs
     * before setupChart.
     */
    public LineChart chart;

    public LineChartController(String unit, FormatoDecimal formatter) {
        this.unit = unit;
        this.formatter = formatter;
    }

    /**
     * A null list clears the chart. An empty list also ends with null data, so the no-data text
     * appears. Point i is drawn at x = i.
     */
    public final void updateData(int gananciaColor, int perdidaColor, List<ValueChart> values) {
        if (values == null) {
            this.chart.setData(null);
            this.chart.invalidate();
            return;
        }

        ArrayList<Entry> gananciaValues = new ArrayList<>();
        ArrayList<Entry> perdidaValues = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            float g = (float) values.get(i).value;
            // A point with a null secondValue gets no vertex in the second series, so that line
            // can have fewer vertices than the first and skip indexes.
            Float p = values.get(i).secondValue == null ? null : Float.parseFloat(values.get(i).secondValue + "");
            Entry barEntry = new Entry(i, g);
            gananciaValues.add(barEntry);
            // The marker text is the label, then unit plus the formatted value, then unit plus the
            // formatted second value, or an empty line when there is no second value.
            barEntry.setData(values.get(i).label + "\n" + unit + formatter.format.format(g) + "\n" + (p == null ? "" : unit + formatter.format.format(p)));

            if (p != null) {
                Entry barEntry2 = new Entry(i, p);
                perdidaValues.add(barEntry2);
                barEntry2.setData(values.get(i).label + "\n" + unit + formatter.format.format(g) + "\n" + unit + formatter.format.format(p));
            }
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(gananciaValues, "New DataSet ");

        // The highlight line uses the same color as the series.
        set1.setHighLightColor(gananciaColor);
        set1.setColor(gananciaColor);
        set1.setFillColor(gananciaColor);

        set1.setCircleColor(gananciaColor);

        // Cubic Bezier mode smooths the line between vertices, and the fill covers the area under
        // the line in the same color.
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setDrawFilled(true);
        set1.setLineWidth(2.5f);
        set1.setCircleRadius(4.5f);

        // No numbers are drawn on the vertices, so they appear only in the marker.
        set1.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the data setsa

        // This series is added only when at least one point had a second value.
        if (perdidaValues.size() > 0) {
            LineDataSet set2 = new LineDataSet(perdidaValues, "New DataSet " + 2);

            set2.setColor(perdidaColor);
            set2.setFillColor(perdidaColor);
            set2.setCircleColor(perdidaColor);

            set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set2.setDrawFilled(true);
            set2.setLineWidth(2.5f);
            set2.setCircleRadius(4.5f);

            set2.setDrawValues(false);
            dataSets.add(set2);
        }

        // create a data object with the data sets
        LineData data = new LineData(dataSets);

        this.chart.setData(gananciaValues.size() < 1 ? null : data);
        this.chart.invalidate();
    }

    public final void setupChart(LineChart chart) {
        this.chart = chart;

        chart.setNoDataText(chart.getContext().getString(R.string.sin_datos));

        MarkerView transparentMarker = new CustomTransparentMarker(chart.getContext());
        transparentMarker.setChartView(chart);
        chart.setMarker(transparentMarker);

        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);

        chart.setDrawGridBackground(false);

        XAxis xAxis = chart.getXAxis();
        // The x axis is hidden because its values are only list indexes.
        xAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        // Unlike the bar chart, neither y axis has a fixed minimum, so the range follows the data.
        leftAxis.setLabelCount(5, false);
        leftAxis.setTextColor(chart.getContext().getColor(R.color.grey_60));

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setLabelCount(5, false);

        rightAxis.setDrawGridLines(false);
        rightAxis.setTextColor(chart.getContext().getColor(R.color.grey_60));

        // fitScreen resets any zoom or pan, and highlightValue(null) closes a marker left open
        // from before.
        chart.fitScreen();
        chart.highlightValue(null);

        // refresh
        chart.animateY(2000);
    }

}
