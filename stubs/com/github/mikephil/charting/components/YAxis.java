// Stand-in for MPAndroidChart (not served by any registry), written from the project's callers: only the
// members the app calls. Charts are plain Views that keep their data and settings and draw only the
// no-data text.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {
    private float spaceTop = 10f;
    private YAxisValueFormatter valueFormatter;

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
