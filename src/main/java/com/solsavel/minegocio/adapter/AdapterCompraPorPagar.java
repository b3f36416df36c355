/*
 * Renders purchases still to be paid as list rows, showing folio, date and time, supplier, total,
 * the amount already paid and the remainder. The paid amount is not stored: getView sums it from
 * the purchase's pagos JSON text each time a row is bound. currencyFormat and formatoDecimal must
 * be assigned before the list is drawn.
 */
package com.solsavel.minegocio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adaptador para las compras por pagar
 */
public class AdapterCompraPorPagar extends BaseAdapter {
    public List<CompraPedido> compras;
    public FormatoDecimal formatoDecimal;
    public String currencyFormat;

    @Override
    public int getCount() {
        int count = 0;
        if(compras != null) {
            count = compras.size();
        }

        return count;
    }

    @Override
    public Object getItem(int pos) {
        return compras.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Local copies of the shared formatting fields, read once per row.
        String currencyFormatt = currencyFormat;
        FormatoDecimal formatoDecimall = formatoDecimal;

        Context context = parent.getContext();
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_view_compra_por_pagar, parent, false);
        }

        CompraPedido miCompra = compras.get(pos);

        TextView fecha = convertView.findViewById(R.id.tv_lista_compra_por_pagar_id);
            // This label shows the folio through the decimal format after a localized prefix,
            // while the folio label below shows it as a plain number.
            String fechaC = context.getString(R.string.mensaje_compra_id) + " " + formatoDecimall.format.format(miCompra.getFolio());
            fecha.setText(fechaC);

        TextView hora = convertView.findViewById(R.id.tv_lista_compra_por_pagar_fechas);
        String horaC = miCompra.getFecha() + "  " + miCompra.getHora();
        hora.setText(horaC);

        TextView folio = convertView.findViewById(R.id.tv_lista_compra_por_pagar_folio);
        folio.setText(String.valueOf(miCompra.getFolio()));

        TextView total = convertView.findViewById(R.id.tv_lista_compra_por_pagar_total);
        String totalF = currencyFormatt + formatoDecimall.format.format(miCompra.getTotal());
        total.setText(totalF);

        TextView nombre = convertView.findViewById(R.id.tv_lista_compra_por_pagar_nombre);
        if (miCompra.getNombreProveedor() == null) {
            nombre.setText(context.getString(R.string.mensaje_ninguno));
        }
        else {
            nombre.setText(miCompra.getNombreProveedor());
        }

        // Despite its name, deuda accumulates what has been paid: the "p" value of each object in
        // pagos. For pagos [{"p":50},{"p":25.5}] it is 75.5, and with a total of 100 the remainder
        // shown is 24.5.
        double deuda = 0.0;
        try {
            JSONArray jsonArray = new JSONArray(miCompra.getPagos());
            for (int i = 0; i < jsonArray.length(); i++) {
                deuda += jsonArray.getJSONObject(i).getDouble("p");
            }
        } catch (JSONException e) {
            // On malformed JSON or an entry without "p", the sum gathered so far is kept, so later
            // payments are left out of both figures.
            e.printStackTrace();
        }

        TextView abonado = convertView.findViewById(R.id.tv_lista_compra_por_pagar_pm);
        String abonadoF = currencyFormatt + formatoDecimall.format.format(deuda);
        abonado.setText(abonadoF);

        TextView resta = convertView.findViewById(R.id.tv_lista_compra_por_pagar_claveLuhn);
        String restaF = currencyFormatt + formatoDecimall.format.format(miCompra.getTotal() - deuda);
        resta.setText(restaF);

        return convertView;
    }
}
