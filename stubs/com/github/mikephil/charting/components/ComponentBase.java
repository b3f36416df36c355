// Stand-in for MPAndroidChart (not served by any registry), written from the project's callers: only the
// members the app calls. Charts are plain Views that keep their data and settings and draw only the
// no-data text.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }
}
