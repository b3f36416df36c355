/*
 * Orders ValueChart bars by value, lowest first, using Double.compare on each bar's value field.
 */
package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.fragment.reportes.grafico.ValueChart;

import java.util.Comparator;

class MermaChartComparator implements Comparator<ValueChart> {
	@Override
	public final int compare(ValueChart v1, ValueChart v2) {
		return Double.compare(v1.value, v2.value);
	}
}
