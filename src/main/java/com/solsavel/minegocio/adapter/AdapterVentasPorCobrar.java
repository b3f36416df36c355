/*
 * Lists unpaid sales in item_pendientes_cobrar rows with folio, date, client, address, total,
 * payment form, amount already paid and the remainder. The paid amount is summed from the sale's
 * pagos JSON text on every bind, and the remainder is the total minus that sum. The caller sets
 * items, formato and simboloMoneda before display.
 */
package com.solsavel.minegocio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ViewHelper;

public class AdapterVentasPorCobrar extends BaseAdapter {
    public List<Venta> items;
    public FormatoDecimal formato;
    public String simboloMoneda;

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        String simbolo = simboloMoneda;
        FormatoDecimal formato = this.formato;
        Context context = parent.getContext();

        if (v == null) {
            // Inflated only when there is no recycled row.
            v = LayoutInflater.from(context).inflate(R.layout.item_pendientes_cobrar,parent,false);
        }

        Venta p = (Venta) items.get(pos);

        ViewHelper.setConcat3(context.getString(R.string.warning_concat_folio),
                " ", String.valueOf(p.folio), ((TextView) v.findViewById(R.id.tv_folio_por_cobrar)));

        ViewHelper.setConcat3(p.fecha, "  ", p.hora, ((TextView)v.findViewById(R.id.tv_fecha_por_cobrar)));
        ((TextView)v.findViewById(R.id.tv_cliente)).setText(p.nombreCliente);
        ((TextView)v.findViewById(R.id.tv_descripcion)).setText(p.direccion != null && !p.direccion.equals("") ?
                p.direccion : context.getString(R.string.general_no_descripcion));
        ((TextView) ViewHelper.setTextAndFindView(simbolo, formato.format.format(p.total),((TextView)v.findViewById(R.id.tv_total_por_cobrar)), v, R.id.tv_estado))
                .setText(p.formaPago == null ? context.getString(R.string.general_no_descripcion) : p.formaPago.getNombre());

        // Starts at zero, so a pagos text that fails to parse shows 0 paid and the full total as
        // remaining.
        double adeudo = 0;

        // Suma de los abonos registrados en la venta
        try{
            // pagos must be the text of a JSON array whose objects each carry a numeric "p". If
            // parsing fails, or an entry lacks "p", the JSONException is caught and the sum keeps
            // what was added before the failure. For example, [{"p":50},{"p":25}] gives 75.
            JSONArray jarray = new JSONArray(p.pagos);

            for (int i = 0; i < jarray.length() ; i++) {
                JSONObject o = jarray.getJSONObject(i);
                adeudo += o.getDouble("p");
            }
        } catch (JSONException ex) { ex.printStackTrace(); }

        // The paid sum goes with the symbol to tv_abonado, and the returned view is tv_resto,
        // which gets total minus paid; e.g. a total of 200 with 75 paid shows 125.
        TextView tvResto = (TextView) ViewHelper.setTextAndFindView(simbolo, formato.format.format(adeudo),((TextView)v.findViewById(R.id.tv_abonado)), v, R.id.tv_resto);
        ViewHelper.setTextConcat(simbolo, formato.format.format(p.total - adeudo), tvResto);

        return v;
    }
}
