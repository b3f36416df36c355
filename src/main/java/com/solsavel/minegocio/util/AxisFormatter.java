/*
 * Formats chart Y-axis labels as whole numbers with grouping separators, prefixed by a symbol
 * string fixed at construction.
 */
package com.solsavel.minegocio.util;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class AxisFormatter implements YAxisValueFormatter {

    private DecimalFormat mFormat;
    private final String simbolo;

    public AxisFormatter(String simbolo){
        // No fraction digits and HALF_EVEN rounding, so 1234567.8 becomes 1,234,568, with the
        // separator taken from the default locale.
        mFormat = new DecimalFormat("###,###,###,##0");
        this.simbolo = simbolo;
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        // The symbol is prepended without a space, so "$" gives "$1,234,568".
        return simbolo + mFormat.format(value);
    }
}
