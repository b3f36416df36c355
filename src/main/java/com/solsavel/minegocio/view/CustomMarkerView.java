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
 * Chart marker built from the given layout; refreshContent leaves the marker unchanged for every
 * entry.
 */
public class CustomMarkerView extends MarkerView {

    public CustomMarkerView(@NonNull final FragmentActivity context, final int layoutResource, final @NonNull ArrayList datos) {
        super(context, layoutResource);

        FormatoDecimal formatoMoneda = new FormatoDecimal(AppConfig.getTipoFormato(context));

        TextView precioCompra = (TextView) findViewById(R.id.graphCompraMarkerTextView);
        TextView subtotal = (TextView) findViewById(R.id.graphSubtotalMarkerTextView);
        String simbMoneda = AppConfig.getSimboloMoneda(context);
    }

    @Override
    public final void refreshContent(Entry e, Highlight highlight) {

    }
}
