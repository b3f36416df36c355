/*
 * Shows the text stored on a tapped chart entry in a marker that floats above the touched point;
 * both chart controllers install it.
 */
package com.solsavel.minegocio.fragment.reportes.grafico;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.solsavel.minegocio.R;

public class CustomTransparentMarker extends MarkerView {

    public final TextView textView;

    public CustomTransparentMarker(Context context) {
        super(context, R.layout.markerview);
        
        this.textView = findViewById(R.id.marker_text);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the marker's width and up by its full height centers the marker
        // over the point and places it just above.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }

    @Override
    public final void refreshContent(Entry entry, Highlight highlight) {
        final Object entityData = entry.getData();

        // An entry without data leaves the text the marker showed last.
        if (entityData != null) {
            this.textView.setText(entry.getData().toString());
        }

        // The superclass call comes after setText, so the view is measured and laid out with the
        // new text.
        super.refreshContent(entry, highlight);
    }
}
