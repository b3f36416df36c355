/*
 * Orders chart entries in ascending order of their value field using Double.compare, so the
 * largest values sort to the end.
 */
package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.fragment.reportes.grafico.ValueChart;

import java.util.Comparator;

class CategoriaChartComparator implements Comparator<ValueChart> {

    CategoriaChartComparator() {
        super();
    }

    @Override
    public final int compare(ValueChart lhs, ValueChart rhs) {
        return Double.compare(lhs.value, rhs.value);
    }
}
