/*
 * Binds one row layout for either sales or purchase orders, chosen by type: 1 reads items as
 * Venta, 2 as CompraPedido, and any other value returns the inflated or recycled row without
 * filling it. The constructor reads the number format and currency symbol from AppConfig once, so
 * a later change to those settings only shows in a new adapter. Each branch fills folio, name with
 * an icon, date and time, total, payment form and a status label. The label's text and colour
 * depend on status and on the length of the pagos text.
 */
package com.solsavel.minegocio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.List;

import unnamed.ViewHelper;

/**
 * E is not checked: items must hold Venta objects when type is 1 and CompraPedido when type is 2,
 * or the casts in getView throw ClassCastException.
 */
public class AdapterListVentasCompras<E> extends BaseAdapter {
    public List<E> items;
    public final FormatoDecimal formato;
    public final Context context;
    public final String simboloMoneda;
    /**
     * 1 for sales, 2 for purchases; fixed at construction, so every row of one adapter goes
     * through the same branch.
     */
    public final int type;

    public AdapterListVentasCompras(Context context, int tipo) {
        this.context = context;
        this.type = tipo;
        formato = new FormatoDecimal(AppConfig.getTipoFormato(context));
        simboloMoneda = AppConfig.getSimboloMoneda(context);
    }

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
        if (v == null) {
            v = ViewHelper.inflateView(parent,R.layout.item_pedidos,parent,false);
        }

        if(type == 1) {
            Venta p = (Venta) items.get(pos);

            // The folio label string, a space and the folio number are passed together for
            // tv_folio.
            ViewHelper.setConcat3(context.getString(R.string.warning_concat_folio),
                    " ", String.valueOf(p.folio), ((TextView) v.findViewById(R.id.tv_folio)));

            TextView tvNombre = v.findViewById(R.id.tv_nombre);
            String nombre = p.nombreCliente;
            // An empty client name shows the general no-description text; nombreCliente is
            // dereferenced directly, so it must be non-null.
            tvNombre.setText(nombre.equals("") ? context.getString(R.string.general_no_descripcion) : nombre);
            // The human icon marks a sale row; the purchase branch puts a delivery icon on the
            // same view.
            tvNombre.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_human, 0, 0, 0);

            ViewHelper.setConcat3(p.fecha, "  ", p.hora, ((TextView)v.findViewById(R.id.tv_fecha)));

            ((TextView) ViewHelper.setTextAndFindView(simboloMoneda, formato.format.format(p.total),((TextView)v.findViewById(R.id.tv_total)), v, R.id.tv_descripcion))
                    .setText(p.direccion == null || p.direccion.equals("") ?
                            context.getString(R.string.general_no_descripcion) : p.direccion);

            ((TextView) v.findViewById(R.id.tv_referencia)).setText(p.etiqueta == null || p.etiqueta.equals("") ?
                    context.getString(R.string.general_no_descripcion) : p.etiqueta);

            ((TextView) v.findViewById(R.id.tv_estado)).setText(p.formaPago == null ? context.getString(R.string.general_no_descripcion) : p.formaPago.getNombre());
            TextView tvTipo = v.findViewById(R.id.tv_tipo);
            // Status 2 shows cancelled in red. Status 1 shows pending payment only when the pagos
            // text is longer than 10 characters, otherwise collected. Every other status shows
            // collected. For example, status 1 with pagos "[]" (2 characters) is labelled
            // collected. All non-cancelled labels use the primary colour.
            if (p.status == 2) {
                tvTipo.setText(R.string.general_cancelada);
                tvTipo.setTextColor(Color.RED);
            }
            else if(p.status == 1) {
                if(p.pagos != null && p.pagos.length() > 10){
                    tvTipo.setText(R.string.general_por_cobrar);
                    tvTipo.setTextColor(context.getColor(R.color.colorPrimary));
                } else {
                    tvTipo.setText(R.string.general_cobrada);
                    tvTipo.setTextColor(context.getColor(R.color.colorPrimary));
                }
            } else {
                tvTipo.setText(R.string.general_cobrada);
                tvTipo.setTextColor(context.getColor(R.color.colorPrimary));
            }
        } else if(type == 2){
            // Purchase rows read their fields through getters, where sale rows read Venta's fields
            // directly.
            CompraPedido p = (CompraPedido) items.get(pos);

            ViewHelper.setConcat3(context.getString(R.string.warning_concat_folio),
                    " ", String.valueOf(p.getFolio()), ((TextView) v.findViewById(R.id.tv_folio)));

            ((TextView)v.findViewById(R.id.tv_nombre)).setText(p.getNombreProveedor().equals("") ? context.getString(R.string.general_no_descripcion) : p.getNombreProveedor());
            ((TextView)v.findViewById(R.id.tv_nombre)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_deliver,0,0,0);
            ViewHelper.setConcat3(p.getFecha(), "  ", p.getHora(), ((TextView)v.findViewById(R.id.tv_fecha)));
            // Here the view returned after writing the total is tv_tipo, which gets the status
            // below; in the sale branch the same call yields tv_descripcion instead.
            TextView tvTipo = (TextView) ViewHelper.setTextAndFindView(simboloMoneda, formato.format.format(p.getTotal()),((TextView)v.findViewById(R.id.tv_total)), v, R.id.tv_tipo);

            // Same status rules as the sale branch, but a cancelled purchase uses the
            // general_cancelado string.
            if (p.getStatus() == 2) {
                tvTipo.setText(R.string.general_cancelado);
                tvTipo.setTextColor(Color.RED);
            }
            else if(p.getStatus() == 1) {
                if(p.getPagos() != null && p.getPagos().length() > 10){
                    tvTipo.setText(R.string.general_por_cobrar);
                    tvTipo.setTextColor(context.getColor(R.color.colorPrimary));
                } else {
                    tvTipo.setText(R.string.general_cobrada);
                    tvTipo.setTextColor(context.getColor(R.color.colorPrimary));
                }
            } else {
                tvTipo.setText(R.string.general_cobrada);
                tvTipo.setTextColor(context.getColor(R.color.colorPrimary));
            }

            ((TextView) v.findViewById(R.id.tv_estado)).setText(p.getFormaPago() == null ? context.getString(R.string.general_no_descripcion) : p.getFormaPago().getNombre());
            // Purchase rows hide the reference line; their info text goes into the description and
            // falls back to the no-description text when null or empty.
            v.findViewById(R.id.tv_referencia).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.tv_descripcion)).setText(p.getInfo() != null && !p.getInfo().equals("") ?
                    p.getInfo() : context.getString(R.string.general_no_descripcion));
        }

        return v;
    }
}
