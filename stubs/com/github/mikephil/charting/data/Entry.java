// Stand-in for MPAndroidChart (not served by any registry), written from the project's callers: only the
// members the app calls. Charts are plain Views that keep their data and settings and draw only the
// no-data text.
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;
    private Object data;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /** The markers' callers build entries the v2 way, Entry(value, xIndex): the value is the first float. */
    public float getVal() {
        return x;
    }

    /** The x index of an entry built the v2 way, Entry(value, xIndex). */
    public int getXIndex() {
        return (int) y;
    }
}
