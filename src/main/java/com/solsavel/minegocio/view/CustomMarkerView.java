/*
 * Chart marker for MPAndroidChart: when a point is highlighted, the chart calls refreshContent,
 * which fills two text views from the entry before the base class runs. The label list, the money
 * format and the currency symbol are all fixed at construction, so later changes to the currency
 * settings only show in a newly built marker.
 */
package com.solsavel.minegocio.view;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.ArrayList;

/**
 * Chart marker built from the given layout: shows the label of the touched x index (from datos)
 * and the entry's value as money.
 */
public class CustomMarkerView extends MarkerView {

    /**
     * Indexed by the entry's x index; it must hold an element for every x index the chart can
     * highlight, or get throws.
     */
    private final ArrayList datos;
    private final FormatoDecimal formatoMoneda;
    private final TextView precioCompra;
    private final TextView subtotal;
    private final String simbMoneda;

    public CustomMarkerView(@NonNull final FragmentActivity context, final int layoutResource, final @NonNull ArrayList datos) {
        super(context, layoutResource);

        this.datos = datos;
        formatoMoneda = new FormatoDecimal(AppConfig.getTipoFormato(context));

        precioCompra = (TextView) findViewById(R.id.graphCompraMarkerTextView);
        subtotal = (TextView) findViewById(R.id.graphSubtotalMarkerTextView);
        simbMoneda = AppConfig.getSimboloMoneda(context);
    }

    @Override
    public final void refreshContent(Entry e, Highlight highlight) {
        precioCompra.setText(String.valueOf(datos.get(e.getXIndex())));
        // The currency symbol is prepended directly to the formatted value, with no space between
        // them.
        subtotal.setText(simbMoneda + formatoMoneda.format.format(e.getVal()));
        super.refreshContent(e, highlight);
    }
}
