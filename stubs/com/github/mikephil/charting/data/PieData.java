// Stand-in for MPAndroidChart (not served by any registry), written from the project's callers: only the
// members the app calls. Charts are plain Views that keep their data and settings and draw only the
// no-data text.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

/** Built the v2 way: the x labels and the one data set. */
public class PieData extends ChartData<PieDataSet> {
    private final List<String> xVals;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
        this.xVals = xVals;
    }
}
