// Stand-in for MPAndroidChart (not served by any registry), written from the project's callers: only the
// members the app calls. Charts are plain Views that keep their data and settings and draw only the
// no-data text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;

/** It keeps the data and settings of the base chart. */
public class PieChart extends Chart<ChartData<?>> {
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
