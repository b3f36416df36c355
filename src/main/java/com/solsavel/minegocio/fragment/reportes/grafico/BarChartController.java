/*
 * Turns a list of ValueChart points into MPAndroidChart bar data and styles the bar chart that
 * shows it. setupChart must run first, because it stores the chart that updateData later writes
 * to. It also installs the CustomTransparentMarker and sets the axes and decorations. updateData
 * builds one bar series from each point's value. When any point has a second value, it adds a
 * second series at the same x positions, and each entry carries the text the marker shows when it
 * is tapped.
 */
package com.solsavel.minegocio.fragment.reportes.grafico;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.ArrayList;
import java.util.List;

public class BarChartController {
    /**
     * Only setupChart sets this field, and updateData dereferences it, so calling updateData first
     * throws NullPointerException.
     */
    public BarChart chart;
    public final FormatoDecimal formatter;
    public final String unit;

    public BarChartController(String unit, FormatoDecimal formatter) {
        this.unit = unit;
        this.formatter = formatter;
    }

    /**
     * A null list clears the chart. An empty list reaches the end with no entries and also sets
     * null data, so the chart shows its no-data text. Point i is placed at x = i, so list order
     * becomes left-to-right bar order.
     */
    public final void updateData(int gananciaColor, int perdidaColor, List<ValueChart> values) {
        if (values == null) {
            this.chart.setData(null);
            this.chart.invalidate();
            return;
        }

        ArrayList<BarEntry> gananciaValues = new ArrayList<>();
        ArrayList<BarEntry> perdidaValues = new ArrayList<>();

        ArrayList<Integer> colorsValues = new ArrayList<>();
        ArrayList<Integer> colorsValues2 = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            float g = (float) values.get(i).value;
            // secondValue is optional: when it is null the point gets only the first bar, and its
            // marker text ends with an empty third line.
            Float p = values.get(i).secondValue == null ? null : Float.parseFloat(values.get(i).secondValue + "");
            BarEntry barGanancia = new BarEntry(i, g);
            gananciaValues.add(barGanancia);
            colorsValues.add(gananciaColor);
            // The marker text has three lines: the label, unit plus the formatted value, and unit
            // plus the formatted second value. For label "Ene", value 150, secondValue 40 and unit
            // "$", the lines are "Ene", "$" followed by 150 as the formatter renders it, and "$"
            // followed by 40 rendered the same way.
            barGanancia.setData(values.get(i).label + "\n" + unit + formatter.format.format(g) + "\n" + (p == null ? "" : unit + formatter.format.format(p)));

            if (p != null) {
                BarEntry barPerdida = new BarEntry(i, p);
                perdidaValues.add(barPerdida);
                // The second bar repeats the first bar's text, so tapping either bar of a point
                // shows the same marker content.
                barPerdida.setData(values.get(i).label + "\n" + unit + formatter.format.format(g) + "\n" + unit + formatter.format.format(p));
                colorsValues2.add(perdidaColor);
            }
        }

        // create a dataset and give it a type
        BarDataSet set1 = new BarDataSet(gananciaValues, "New DataSet ");
        // One color is added per entry, so every bar in this series takes gananciaColor.
        set1.setColors(colorsValues);
        // 255 is the top of the 0-255 alpha range, so the highlighted bar is drawn fully opaque.
        set1.setHighLightAlpha(255);

        // No numbers are drawn on the bars, so the marker is the only place they appear.
        set1.setDrawValues(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);

        // The second series is added only when at least one point had a second value. Its entries
        // share x positions with the first series, and no grouping is applied.
        if (perdidaValues.size() > 0) {
            BarDataSet set2 = new BarDataSet(perdidaValues, "New DataSet " + 2);
            set2.setColors(colorsValues2);
            set2.setHighLightAlpha(255);

            set2.setDrawValues(false);
            dataSets.add(set2);
        }

        // create a data object with the data sets
        BarData data = new BarData(dataSets);
        // Bar width is measured in x-axis units. With entries one unit apart, a width of 0.9
        // leaves a 0.1 gap between neighbouring bars.
        data.setBarWidth(0.9f); // set custom bar width

        this.chart.setData(gananciaValues.size() < 1 ? null : data);
        this.chart.invalidate();
    }

    public final void setupChart(BarChart chart) {
        this.chart = chart;

        // The marker displays the data string that updateData set on each entry. setChartView ties
        // the marker to this chart for positioning.
        MarkerView transparentMarker = new CustomTransparentMarker(chart.getContext());
        transparentMarker.setChartView(chart);
        chart.setMarker(transparentMarker);

        chart.setNoDataText(chart.getContext().getString(R.string.sin_datos));
        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);

        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);

        XAxis xAxis = chart.getXAxis();
        // The x axis is hidden because its values are only list indexes.
        xAxis.setEnabled(false);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);

        YAxis leftAxis = chart.getAxisLeft();
        // Five labels are requested without forcing them, so the library may round them to
        // readable steps.
        leftAxis.setLabelCount(5, false);
        // Both y axes start at 0 and leave 20 percent of the range empty above the tallest bar.
        leftAxis.setSpaceTop(20f);
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        leftAxis.setTextColor(chart.getContext().getColor(R.color.grey_60));


        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTextColor(chart.getContext().getColor(R.color.grey_60));
        rightAxis.setLabelCount(5, false);
        rightAxis.setSpaceTop(20f);
        rightAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)

        // Clears any highlight, so no marker stays open from an earlier selection.
        chart.highlightValue(null);

        // setFitBars adds half a bar width to each end of the x range, so the first and last bars
        // are not cut off at the edges.
        chart.setFitBars(true);

        // refresh
        chart.animateY(2000);
    }

}
