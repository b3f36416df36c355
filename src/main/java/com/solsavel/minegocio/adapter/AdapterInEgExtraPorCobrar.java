/*
 * Lists extra income or expense records that still have money to collect, one InEgExtra per row.
 * Each row shows category, date with time, description, payment method, total, the amount already
 * paid and the amount still owed. The caller assigns items directly, since this class has no
 * setter. The paid amount is recomputed from the record's pagos JSON on every getView call.
 */
package com.solsavel.minegocio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ViewHelper;

public class AdapterInEgExtraPorCobrar extends BaseAdapter {

    public final FormatoDecimal formatter;
    public final String currencySymbol;
    /**
     * Assigned from outside and expected to hold only InEgExtra objects, because getView casts
     * each element.
     */
    public List items;

    public AdapterInEgExtraPorCobrar(String currencySymbol, int decimalSize) {
        this.formatter = new FormatoDecimal(decimalSize);
        this.currencySymbol = currencySymbol;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
            convertView = ViewHelper.inflateView(parent, R.layout.row_in_eg_extra_por_cobrar, parent, false);

        InEgExtra row = (InEgExtra) items.get(position);

        ((TextView) convertView.findViewById(R.id.row_in_eg_extra_por_cobrar_categoria)).setText(row.getCategoria());

        // The date and time are joined with two spaces into one field.
        ViewHelper.setConcat3(row.getFecha(), "  ", row.getHora(), (TextView) convertView.findViewById(R.id.row_in_eg_extra_por_cobrar_fecha));

        ((TextView) convertView.findViewById(R.id.row_in_eg_extra_por_cobrar_concepto)).setText(row.getDescripcion());

        ((TextView) convertView.findViewById(R.id.txt_forma_pago)).setText(row.getFormaPago() == null ? parent.getContext().getString(R.string.not_registered) : row.getFormaPago().getNombre());

        TextView txtTotal = convertView.findViewById(R.id.row_in_eg_extra_por_cobrar_total);
        ViewHelper.setTextConcat(currencySymbol, formatter.format.format(row.getTotal()), txtTotal);

        // Adds the "p" value of each object in the pagos array. For example, total 100 with pagos
        // [{"p":40},{"p":25}] gives 65 paid and 35 owed. If parsing fails or an entry has no "p",
        // the sum stops at what was added so far.
        double saldoAbonos = 0;
        try {
            JSONArray pagos = new JSONArray(row.getPagos());
            for (int i = 0; i < pagos.length(); i++) {
                saldoAbonos += pagos.getJSONObject(i).getDouble("p");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView txtAbonos = convertView.findViewById(R.id.row_in_eg_extra_por_cobrar_abonos);
        // Writes the paid sum into txtAbonos; the view it returns is used as the owed-balance
        // field.
        TextView txtSaldo = (TextView) ViewHelper.setTextAndFindView(currencySymbol, formatter.format.format(saldoAbonos), txtAbonos, convertView, R.id.row_in_eg_extra_por_cobrar_saldo);

        // The variable is reused to hold the total minus the paid sum.
        saldoAbonos = row.getTotal() - saldoAbonos;
        ViewHelper.setTextConcat(currencySymbol, formatter.format.format(saldoAbonos), txtSaldo);

        return convertView;
    }
}
