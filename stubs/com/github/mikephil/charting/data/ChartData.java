// Stand-in for MPAndroidChart (not served by any registry), written from the project's callers: only the
// members the app calls. Charts are plain Views that keep their data and settings and draw only the
// no-data text.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<S> {
    private final List<S> dataSets;

    public ChartData(List<S> dataSets) {
        this.dataSets = dataSets;
    }
}
