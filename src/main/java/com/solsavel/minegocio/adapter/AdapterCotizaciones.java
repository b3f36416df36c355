/*
 * Shows quotations as list rows with customer, date, expiry date, total and additional info, the
 * info falling back to a "none" message when blank. The constructor fixes the currency prefix, the
 * number of decimals and today's date, and an expiry is painted red only when it equals that date.
 */
package com.solsavel.minegocio.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Cotizacion;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ValidarInput;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.ViewHelper;

/**
 * Adaptador de las cotizaciones
 */
public class AdapterCotizaciones extends BaseAdapter {
    public final String currencyFormat, fechaDefault;
    public final FormatoDecimal formatoDecimal;
    public List<Cotizacion> cotizaciones;

    /**
     * fechaDefault is today's date as yyyy-MM-dd in US locale, taken once; an adapter kept past
     * midnight keeps comparing against the day it was created.
     */
    public AdapterCotizaciones(String currencyFormat, int decimal) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        this.currencyFormat = currencyFormat;
        Calendar c = Calendar.getInstance();
        this.fechaDefault = dateFormat.format(c.getTime());
        formatoDecimal = new FormatoDecimal(decimal);
    }

    @Override
    public int getCount() {
        int count = 0;
        if (cotizaciones != null) {
            count = cotizaciones.size();
        }

        return count;
    }

    @Override
    public Object getItem(int pos) {
        return cotizaciones.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Rows are inflated only when there is no view to recycle; every field, text color
        // included, is rewritten below, so reuse shows no stale data.
        if (convertView == null)
            convertView = ViewHelper.inflateView(parent, R.layout.item_view_cotizaciones, parent, false);

        Cotizacion cotizacion = cotizaciones.get(pos);

        String nombre = cotizacion.nombreCliente;
            String descripcion = cotizacion.infoAdicional;
            String vencimiento = cotizacion.fechaCaducidad;

            TextView nombre_tv = convertView.findViewById(R.id.tv_cotizaciones_nombre);
            nombre_tv.setText(nombre);

            TextView fecha_tv = convertView.findViewById(R.id.tv_cotizaciones_fecha);
            fecha_tv.setText(cotizacion.fecha);

            TextView fecha_vencimiento = convertView.findViewById(R.id.tv_cotizaciones_fecha_vencimiento);
            fecha_vencimiento.setText(vencimiento);

            // Only an exact string match counts: an expiry of today turns red, while an earlier or
            // later date, or one in another format, gets the positive color.
            if (vencimiento.equals(fechaDefault)) {
                fecha_vencimiento.setTextColor(Color.RED);
            }
            else {
                fecha_vencimiento.setTextColor(parent.getContext().getColor(R.color.colorMoneyPositive));
            }

            TextView total_tv = convertView.findViewById(R.id.tv_cotizaciones_total);
            total_tv.setText(currencyFormat + formatoDecimal.format.format(cotizacion.total));

            TextView desc_tv = convertView.findViewById(R.id.tv_cotizaciones_desc);
            // Null and blank descriptions both show the shared "none" message.
            if (descripcion == null || ValidarInput.isBlank(descripcion)) {
                desc_tv.setText(parent.getContext().getString(R.string.mensaje_ninguno));
            }
            else {
                desc_tv.setText(descripcion);
            }

        return convertView;
    }
}
