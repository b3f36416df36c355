/*
 * Binds a mixed list of sales, purchase orders, payments and extra income or expense records into
 * one RecyclerView row layout, choosing what each row shows from the runtime class of its item.
 * onCreateViewHolder inflates row_venta_compra and stores its nine TextViews in ItemViewHolder.
 * onBindViewHolder then fills them for each type, using the formatter and currency symbol fixed in
 * the constructor. The list lives in items and is replaced through setItems; getItemCount reports
 * zero until then. Rows are recycled, so every branch sets the visibility of the balance and
 * payment-method views itself instead of relying on their previous state.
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
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.modelo.Pago;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.List;

import org.json.JSONArray;

import unnamed.ViewHelper;

public class AdapterDefaultVentasCompras<E> extends RecyclerView.Adapter<AdapterDefaultVentasCompras.ItemViewHolder> {

    /**
     * Raw list so Venta, CompraPedido, Pago and InEgExtra can sit together. An element of any
     * other class matches no branch in onBindViewHolder, and the row keeps whatever its views last
     * showed.
     */
    public List items;
    /**
     * Built from decimalSize in the constructor; its format field turns every amount in a row into
     * text.
     */
    public final FormatoDecimal formatter;
    public final String currencySymbol;

    /**
     * items stays null until setItems is called, and getItemCount reports zero until then.
     */
    public AdapterDefaultVentasCompras(String currencySymbol, int decimalSize) {
        this.formatter = new FormatoDecimal(decimalSize);
        this.currencySymbol = currencySymbol;
    }

    @NonNull @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewHelper.inflateView(parent, R.layout.row_venta_compra, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        // The views are looked up once per created row, so binding only reads the holder fields
        // and never searches the view tree again.
        holder.numberText = view.findViewById(R.id.row_venta_numero);
        holder.descriptionText = view.findViewById(R.id.row_venta_descripcion);
        holder.referenceText = view.findViewById(R.id.row_venta_referencia);
        holder.totalText = view.findViewById(R.id.row_venta_total);
        holder.typeLabel = view.findViewById(R.id.txt_tipo);
        holder.statusText = view.findViewById(R.id.txt_status);
        holder.balanceIcon = view.findViewById(R.id.icon_saldo);
        holder.balanceText = view.findViewById(R.id.txt_saldo);
        holder.paymentMethodText = view.findViewById(R.id.txt_forma_pago);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        // items is non-null here, because getItemCount is zero while it is null and no row gets
        // bound.
        Object object = items.get(position);
        TextView balanceText = holder.balanceText;
        TextView balanceIcon = holder.balanceIcon;
        TextView descriptionText = holder.descriptionText;
        TextView statusText = holder.statusText;
        TextView numberText = holder.numberText;
        TextView totalText = holder.totalText;
        TextView typeLabel = holder.typeLabel;
        TextView paymentMethodText = holder.paymentMethodText;
        TextView referenceText = holder.referenceText;

        // The context is taken from a row view and is used for every string and colour resource
        // below.
        Context context = typeLabel.getContext();

        if(object instanceof Venta) {
            Venta venta = (Venta) object;
            String description = venta.nombreCliente;

            //ID
            ViewHelper.setConcat3(context.getString(R.string.id), ": ", String.valueOf(venta.folio), numberText);

            //Concept
            descriptionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cart, 0, 0, 0);
            // nombreCliente must be non-null. An empty name shows the not_registered text instead.
            descriptionText.setText(description.equals("") ? context.getString(R.string.not_registered) : description);
            // Names longer than 21 characters drop to 12dip so they fit; a 25-character name gets
            // 12dip and a 10-character one 15dip. Both sizes are set explicitly because the view
            // may carry the size from a previous item.
            if(description.length() > 21) descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            else descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            //Reference
            referenceText.setText(venta.hora);

            //Total
            totalText.setText(currencySymbol + formatter.format.format(venta.total));

            //Label
            typeLabel.setText(context.getString(R.string.order));

            //Balance
            Float saldo = venta.getGanancia();
            // getGanancia can return null, and then the icon and the amount are both hidden.
            if(saldo != null) {
                balanceIcon.setVisibility(View.VISIBLE);
                balanceText.setVisibility(View.VISIBLE);
                // The amount is formatted with the same decimal count as the total and prefixed
                // with the currency symbol.
                ViewHelper.setTextConcat(currencySymbol, formatter.format.format(saldo.floatValue()), balanceText);
            }
            else {
                balanceIcon.setVisibility(View.GONE);
                balanceText.setVisibility(View.GONE);
            }

            //Status
            try {
                // Status 2 shows cancelled in red. Status 1 counts as paid only when pagos is an
                // empty string or parses to an empty JSON array, so status 1 with one entry in
                // pagos shows in_debt. Every other status also shows in_debt, in the same green as
                // paid.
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
                // Malformed pagos JSON makes JSONArray throw, which skips the rest of this block
                // and leaves statusText as it was last bound.
                e.printStackTrace();
            }

            //Payment Method
            FormaPago formaPago = venta.formaPago;
            paymentMethodText.setVisibility(View.VISIBLE);
            // A sale with no payment method shows the not_registered text.
            paymentMethodText.setText(formaPago == null ? context.getString(R.string.not_registered) : formaPago.getNombre());
        }
        else if(object instanceof CompraPedido) {

            CompraPedido pedido = (CompraPedido) object;

            //ID
            ViewHelper.setConcat3(context.getString(R.string.id), ": ", String.valueOf(pedido.getFolio()), numberText);

            //Concept
            descriptionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cargo, 0, 0, 0);
            // getNombreProveedor must be non-null, since equals and length are called on it
            // directly.
            descriptionText.setText(pedido.getNombreProveedor().equals("") ? context.getString(R.string.not_registered) : pedido.getNombreProveedor());
            // Purchase orders never show a balance.
            balanceIcon.setVisibility(View.GONE);
            balanceText.setVisibility(View.GONE);
            if(pedido.getNombreProveedor().length() > 21) descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            else descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            //Reference
            referenceText.setText(pedido.getHora());

            //Total
            totalText.setText(currencySymbol + formatter.format.format(pedido.getTotal()));

            // Label
            typeLabel.setText(context.getString(R.string.order));

            //Status
            try {
                // For purchase orders, status 2 shows the enviado text in red rather than
                // cancelled. The paid and in_debt rule is the same as for sales.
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

            //Payment Method
            paymentMethodText.setVisibility(View.VISIBLE);
            paymentMethodText.setText(pedido.getFormaPago() == null ? context.getString(R.string.not_registered) : pedido.getFormaPago().getNombre());
        }
        else if(object instanceof Pago) {

            Pago pago = (Pago) object;
            // plazo selects the row style: 1 gets the cart icon, 2 the cargo icon, 3 the servicio
            // caption and any other value the gasto caption.
            int method = pago.plazo;
            String concept = pago.concepto;

            //ID
            ViewHelper.setConcat3(context.getString(R.string.id), ": ", String.valueOf(pago.id), numberText);

            //Balance
            balanceIcon.setVisibility(View.GONE);
            balanceText.setVisibility(View.GONE);
            // Payment rows hide the payment-method view, which the other branches set back to
            // visible.
            paymentMethodText.setVisibility(View.GONE);

            //Concept
            if(method == 1) {
                // For plazo 1 and 2 the ID line stays, and an empty concept is replaced by the
                // not_registered text.
                descriptionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cart, 0, 0, 0);
                descriptionText.setText(concept.equals("") ? context.getString(R.string.not_registered) : concept);
            }
            else if(method == 2) {
                descriptionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cargo, 0, 0, 0);
                descriptionText.setText(concept.equals("") ? context.getString(R.string.not_registered) : concept);
            }
            else {
                // The service or expense caption is shown in place of the ID.
                numberText.setVisibility(View.VISIBLE);
                // Only 3 means servicio, so values such as 0 or 4 show the gasto caption.
                if(method == 3) {
                    numberText.setText(R.string.servicio);
                }
                else {
                    numberText.setText(R.string.gasto);
                }
                descriptionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_categoria, 0, 0, 0);
                // Here the concept is shown as it is, even when empty.
                descriptionText.setText(concept);
            }
            // concepto must be non-null; the 21-character threshold for the smaller text size
            // applies as for sales.
            if(concept.length() > 21) descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            else descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            //Reference
            referenceText.setText(pago.fecha);

            //Total
            totalText.setText(currencySymbol + formatter.format.format(pago.monto.floatValue()));

            // Label
            typeLabel.setText(context.getString(R.string.payment));
            // The status text is cleared so a recycled row does not keep another item's status.
            // Its text colour is left unchanged.
            statusText.setText("");
        }
        else if(object instanceof InEgExtra) {

            InEgExtra inEgExtra = (InEgExtra) object;

            //ID
            numberText.setVisibility(View.VISIBLE);
            balanceIcon.setVisibility(View.GONE);
            balanceText.setVisibility(View.GONE);
            // tipo 1 shows servicio, 2 gasto and 3 returns. Any other value leaves numberText and
            // the description icon as last bound.
            if(inEgExtra.getTipo() == 1) {
                numberText.setText(R.string.servicio);
                descriptionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_categoria, 0, 0, 0);
            }
            else if(inEgExtra.getTipo() == 2) {
                numberText.setText(R.string.gasto);
                descriptionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_categoria, 0, 0, 0);
            }
            else if(inEgExtra.getTipo() == 3) {
                numberText.setText(context.getString(R.string.returns));
                descriptionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_devolucion, 0, 0, 0);
            }

            //Concept
            if(inEgExtra.getCategoria().length() > 21) descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            else descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            descriptionText.setText(inEgExtra.getCategoria());

            //Reference
            referenceText.setText(inEgExtra.getHora());

            //Total
            totalText.setText(currencySymbol + formatter.format.format(inEgExtra.getTotal()));

            //Payment Method
            paymentMethodText.setVisibility(View.VISIBLE);
            paymentMethodText.setText(inEgExtra.getFormaPago() == null ? context.getString(R.string.not_registered) : inEgExtra.getFormaPago().getNombre());

            // Extra records use the same order label as sales and purchase orders.
            typeLabel.setText(context.getString(R.string.order));

            //Status
            try {
                // With status 2, tipo 1 reads cancelled and every other tipo reads enviado, both
                // in red. Statuses 1 and others follow the pagos rule used for sales.
                if(inEgExtra.getStatus() == 2) {
                    if(inEgExtra.getTipo() == 1) {
                        statusText.setText(context.getString(R.string.cancelled));
                        statusText.setTextColor(Color.RED);
                    }
                    else {
                        statusText.setText(context.getString(R.string.enviado));
                        statusText.setTextColor(Color.RED);
                    }
                }
                else if(inEgExtra.getStatus() == 1 && (inEgExtra.getPagos().equals("") || new JSONArray(inEgExtra.getPagos()).length() == 0)) {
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
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before setItems is
        // called.
        return items != null ? items.size() : 0;
    }

    /**
     * Keeps the caller's list reference and rebinds every visible row, because
     * notifyDataSetChanged carries no position information.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Plain holder whose public fields are filled by onCreateViewHolder. The constructor itself
     * performs no lookups.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        
        public TextView typeLabel;
        public TextView numberText;
        public TextView totalText;
        public TextView statusText;
        public TextView paymentMethodText;
        public TextView referenceText;
        public TextView descriptionText;
        public TextView balanceIcon;
        public TextView balanceText;

        public ItemViewHolder(View v) {
            super(v);
        }
    }
}
