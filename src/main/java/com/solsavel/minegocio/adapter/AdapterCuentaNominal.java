/*
 * Lists nominal-account movements, each row showing direction, status, category, date and time,
 * total and description. tipo 1 is shown as an incoming entry and any other value as an outgoing
 * one, each with its own arrow and labels. status 2 marks a cancelled movement, status 1 with a
 * pagos text longer than 10 characters marks it invoiced, and anything else shows confirmed.
 */
package com.solsavel.minegocio.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.List;

import unnamed.ViewHelper;

/**
 * Adaptador de la cuenta nominal
 */
public class AdapterCuentaNominal extends BaseAdapter {
    public final String currencyFormat;
    public final FormatoDecimal formatoDecimal;
    public List<InEgExtra> movimientos;

    /**
     * decimal is passed to FormatoDecimal, whose format renders every total.
     */
    public AdapterCuentaNominal(String currencyFormat, int decimal) {
        formatoDecimal = new FormatoDecimal(decimal);
        this.currencyFormat = currencyFormat;
    }

    @Override
    public int getCount() {
        int count = 0;
        if(movimientos != null)
            count = movimientos.size();

        return count;
    }

    @Override
    public Object getItem(int pos) {
        return movimientos.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Rows are inflated only when no view is recycled; each branch below sets text, color and
        // arrow, so a reused row carries nothing from its previous movement.
        if (convertView == null)
            convertView = ViewHelper.inflateView(parent, R.layout.item_view_cuenta_nominal, parent, false);

            InEgExtra inEgExtra = movimientos.get(pos);

            TextView tipo_tv = convertView.findViewById(R.id.tv_cuenta_nominal_tipo);
            TextView status_tv = convertView.findViewById(R.id.tv_cuenta_nominal_status);

            // Only tipo 1 is an entry; 0, 2 or any other value takes the outgoing branch.
            if(inEgExtra.getTipo() == 1){
                tipo_tv.setText(parent.getContext().getString(R.string.mensaje_entrada));
                tipo_tv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_right,0);

                // Cancellation is checked first, so status 2 shows the cancelled label whatever
                // pagos holds; entries and exits use different cancelled strings.
                if (inEgExtra.getStatus() == 2) {
                    status_tv.setText(parent.getContext().getString(R.string.status_anulado));
                    status_tv.setTextColor(Color.RED);
                }
                else {
                    // Invoiced needs status 1 and a pagos string of at least 11 characters; status
                    // 1 with an empty or 10-character pagos, or status 0, shows confirmed instead.
                    if (inEgExtra.getStatus() == 1 && inEgExtra.getPagos() != null && inEgExtra.getPagos().length() > 10) {
                        status_tv.setText(R.string.status_facturado);
                        status_tv.setTextColor(parent.getContext().getColor(R.color.colorAcento));
                    }
                    else {
                        status_tv.setText(parent.getContext().getString(R.string.status_confirmado));
                        status_tv.setTextColor(parent.getContext().getColor(R.color.colorAcento));
                    }
                }
            }
            else{
                tipo_tv.setText(parent.getContext().getString(R.string.mensaje_salida));
                tipo_tv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_left,0);

                if (inEgExtra.getStatus() == 2) {
                    status_tv.setText(parent.getContext().getString(R.string.status_anulado_egreso));
                    status_tv.setTextColor(Color.RED);
                }
                else {
                    // Same rule as for entries; only the cancelled label above differs between the
                    // two directions.
                    if (inEgExtra.getStatus() == 1 && inEgExtra.getPagos() != null && inEgExtra.getPagos().length() > 10) {
                        status_tv.setText(R.string.status_facturado);
                        status_tv.setTextColor(parent.getContext().getColor(R.color.colorAcento));
                    }
                    else {
                        status_tv.setTextColor(parent.getContext().getColor(R.color.colorAcento));
                        status_tv.setText(parent.getContext().getString(R.string.status_confirmado));
                    }
                }
            }

            TextView categoria_tv = convertView.findViewById(R.id.tv_nominal_categoria);
            // The category is shown as its raw value through String.valueOf.
            categoria_tv.setText(String.valueOf(inEgExtra.getCategoria()));

            TextView fecha_tv = convertView.findViewById(R.id.tv_nominal_fecha);
            ViewHelper.setConcat3(inEgExtra.getFecha(), " ", inEgExtra.getHora(), fecha_tv);

            TextView total_tv = convertView.findViewById(R.id.tv_cotizaciones_total);
            total_tv.setText(currencyFormat + formatoDecimal.format.format(inEgExtra.getTotal()));

            TextView descripcion_tv = convertView.findViewById(R.id.tv_nominal_descripcion);
            descripcion_tv.setText(inEgExtra.getDescripcion());

        return convertView;
    }

}
