/*
 * Shows one of three kinds of rows in a RecyclerView: a client's sales, a supplier's purchase
 * orders, or product totals. The kind is fixed for the whole adapter by the viewType given to the
 * constructor. getItemViewType returns that value for every position. onCreateViewHolder therefore
 * inflates row_info_cliente_proveedor for 1 and 3 and row_info_terminales otherwise, and
 * onBindViewHolder casts items to Venta for 1, CompraPedido for 3 or ItemProductoTotal for 2.
 * ItemViewHolder looks up all seven TextViews at construction, whichever layout was inflated.
 */
package com.solsavel.minegocio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.ItemProductoTotal;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.List;

import org.json.JSONArray;

import unnamed.ViewHelper;

public class AdapterInfoClienteProveedor<E> extends RecyclerView.Adapter<AdapterInfoClienteProveedor.ItemViewHolder> {

    /**
     * 1 means sales, 3 purchase orders, 2 product totals. Any other value inflates
     * row_info_terminales and binds nothing in onBindViewHolder.
     */
    public final int viewType;
    public final FormatoDecimal formatter;
    public final String currencySymbol;
    /**
     * Every element must match the class for viewType, or the cast in onBindViewHolder fails.
     */
    public List items;

    public AdapterInfoClienteProveedor(String currencySymbol, int viewType, int decimalSize) {
        this.formatter = new FormatoDecimal(decimalSize);
        this.currencySymbol = currencySymbol;
        this.viewType = viewType;
    }

    @NonNull @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == 1 || viewType == 3)
            return new ItemViewHolder(ViewHelper.inflateView(parent, R.layout.row_info_cliente_proveedor, parent, false));
        else
            return new ItemViewHolder(ViewHelper.inflateView(parent, R.layout.row_info_terminales, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        Object object = items.get(position);
        // Always equals the constructor's viewType, because getItemViewType returns it for every
        // position.
        int type = holder.getItemViewType();
        TextView totalText = holder.totalText;
        TextView statusText = holder.statusText;
        TextView descriptionText = holder.descriptionText;
        TextView numberText = holder.numberText;
        TextView noteText = holder.noteText;
        TextView paymentMethodText = holder.paymentMethodText;

        Context context = totalText.getContext();

        if(type == 1) {

            Venta venta = (Venta) object;

            // The label and folio are joined with no space after the colon.
            ViewHelper.setConcat3(context.getString(R.string.id), ":", String.valueOf(venta.folio), numberText);

            descriptionText.setText(venta.fecha);

            ViewHelper.setTextConcat(currencySymbol, formatter.format.format(venta.total), totalText);

            // The sale's direccion is shown as the note; a null or empty value shows the not_note
            // text.
            noteText.setText(venta.direccion == null || venta.direccion.equals("") ? context.getString(R.string.not_note) : venta.direccion);

            paymentMethodText.setText(venta.formaPago == null ? context.getString(R.string.not_registered) : venta.formaPago.getNombre());

            try {
                // Status 2 shows cancelled in red. Status 1 with pagos empty or an empty JSON
                // array shows paid, and anything else shows in_debt, also green. Unparsable pagos
                // leaves the status text unchanged.
                if(venta.status == 2) {
                    statusText.setText(context.getString(R.string.cancelled));
                    statusText.setTextColor(Color.RED);
                }
                else if(venta.status == 1 && (venta.pagos.equals("") || new JSONArray(venta.pagos).length() == 0)) {
                    statusText.setText(context.getString(R.string.paid));
                    statusText.setTextColor(context.getColor(R.color.green));
                }
                else {
                    statusText.setText(context.getString(R.string.in_debt));
                    statusText.setTextColor(context.getColor(R.color.green));
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        else if(type == 3) {
            CompraPedido pedido = (CompraPedido) object;

            numberText.setText(context.getString(R.string.id)+":"+pedido.getFolio());

            descriptionText.setText(pedido.getFecha());

            totalText.setText(currencySymbol + formatter.format.format(pedido.getTotal()));

            // Purchase orders hide the note. Every holder in this adapter has the same type, so it
            // stays hidden for every row.
            noteText.setVisibility(View.GONE);

            paymentMethodText.setText(pedido.getFormaPago() == null ? context.getString(R.string.not_registered) : pedido.getFormaPago().getNombre());

            //Status
            try {
                // Status 2 on a purchase order reads enviado instead of cancelled.
                if(pedido.getStatus() == 2) {
                    statusText.setText(context.getString(R.string.enviado));
                    statusText.setTextColor(Color.RED);
                }
                else if(pedido.getStatus() == 1 && (pedido.getPagos().equals("") || new JSONArray(pedido.getPagos()).length() == 0)) {
                    statusText.setText(context.getString(R.string.paid));
                    statusText.setTextColor(context.getColor(R.color.green));
                }
                else {
                    statusText.setText(context.getString(R.string.in_debt));
                    statusText.setTextColor(context.getColor(R.color.green));
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        else if(type == 2) {
            ItemProductoTotal producto = (ItemProductoTotal) object;

            // In product rows the status field, backed by row_venta_descripcion, holds the product
            // name.
            statusText.setText(producto.nombreProducto);

            TextView txtCantidad = holder.quantityText;
            // The quantity is formatted with the same decimal count as amounts and prefixed with
            // "#", so 3 shows as "#3" or "#3.00" depending on decimalSize.
            ViewHelper.setTextConcat("#", formatter.format.format(producto.cantidad), txtCantidad);

            ViewHelper.setTextConcat(currencySymbol, formatter.format.format(producto.total), totalText);

            // The threshold here is 30 characters: a 35-character name gets 12dip and a
            // 20-character one 15dip.
            if(producto.nombreProducto.length() > 30) {
                statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            }
            else {
                statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }
        }
    }

    @Override
    public int getItemViewType(final int position) {
        return viewType;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Keeps the caller's list reference and rebinds all rows.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Filled once per holder. An id that the inflated layout lacks leaves its field null,
         * because findViewById returns null when nothing matches.
         */
        public final TextView statusText, numberText, totalText, quantityText, descriptionText, noteText, paymentMethodText;

        public ItemViewHolder(View v) {
            super(v);
            numberText = v.findViewById(R.id.row_venta_numero);
            statusText = v.findViewById(R.id.row_venta_descripcion);
            descriptionText = v.findViewById(R.id.row_venta_fecha);
            totalText = v.findViewById(R.id.row_venta_total);
            quantityText = v.findViewById(R.id.row_terminals_cantidad);
            noteText = v.findViewById(R.id.row_venta_nota);
            paymentMethodText = v.findViewById(R.id.txt_forma_pago);
        }
    }
}
