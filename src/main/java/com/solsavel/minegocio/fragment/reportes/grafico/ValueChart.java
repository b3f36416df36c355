package com.solsavel.minegocio.fragment.reportes.grafico;

/**
 * One point of a report chart: key identifies it, label is the marker text, value the first
 * series and secondValue the optional second series (null draws no second bar).
 */
public class ValueChart {
    public final String key;
    public final String label;
    public final double value;
    public final Double secondValue;

    public ValueChart(String key, String label, double value, Double secondValue) {
        this.key = key;
        this.label = label;
        this.value = value;
        this.secondValue = secondValue;
    }
}
