/*
 * Lists purchase orders in a RecyclerView, one card per CompraPedido, with its header, note,
 * pending marker and a nested table of ordered products. The constructor builds the column titles
 * that carry the currency symbol once, and the inner ComprasPedidoViewHolder reads them while
 * looking up its views, so binding fills only per-order values. Each card's print and delete
 * buttons route to the holder's onClick, which finds the order at the holder's adapter position.
 * Delete asks for confirmation and removes the order from the list only after pedido.delete
 * reports success.
 */
package com.solsavel.minegocio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewHelper;

public class AdapterListComprasPedidos extends RecyclerView.Adapter<AdapterListComprasPedidos.ComprasPedidoViewHolder> {
    public final Context context;
    /**
     * The reference is final but the list is changed in place: a confirmed delete removes entries
     * from it.
     */
    public final List pedidos;
    public final FormatoDecimal formatoDecimal;
    public final String tituloCostoAnterior;
    public final String tituloCantidadAnterior;
    public final String tituloMargen;

    public AdapterListComprasPedidos(FragmentActivity context, List pedidos) {
        this.context = context;
        this.pedidos = pedidos;

        String simbolo = AppConfig.getSimboloMoneda(context);
        // The number format follows the format type configured when the adapter is built. A later
        // settings change only shows in a new adapter.
        formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(context));
        tituloCostoAnterior = String.format(context.getString(R.string.CostoAnteiror), simbolo);
        tituloCantidadAnterior = String.format(context.getString(R.string.CantidadAnterior), simbolo);
        tituloMargen = String.format(context.getString(R.string.MargenC), simbolo);
        notifyDataSetChanged();
    }

    @Override
    public ComprasPedidoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ComprasPedidoViewHolder(ViewHelper.inflateView(parent, R.layout.list_item_compras_pedido, parent, false));
    }

    @Override
    public void onBindViewHolder(ComprasPedidoViewHolder holder, int position) {
        AdapterListComprasPedidos.ComprasPedidoViewHolder pvh = holder;
        CompraPedido pedido = (CompraPedido) pedidos.get(position);

        TextView textViewListComprasPedidoNumeroCompra = pvh.numberText;
        Context context = this.context;
        TextView textViewListComprasPedidoProveedor = pvh.providerText;

        ViewHelper.setConcat3(context.getString(R.string.NumeroOrden), " ", pedido.getFolio() + "", textViewListComprasPedidoNumeroCompra);
        // The order keeps only the provider name (compra_pedido has no company column).
        textViewListComprasPedidoProveedor.setText(pedido.getNombreProveedor());

        pvh.totalText.setText(formatoDecimal.format.format(pedido.getTotal()));

        ViewGroup tableLayoutOrdenCompra = pvh.itemsContainer;
        // Detail rows from the previous binding are cleared first, because a recycled holder still
        // holds the children it was given for another order.
        tableLayoutOrdenCompra.removeAllViews();
        // An empty info string hides the note line. Otherwise the line shows the localized label,
        // a colon, the text and a trailing space.
        if (!pedido.getInfo().equals("")) {
            pvh.notesText.setText(context.getString(R.string.NotaPedido) + ": " + pedido.getInfo() + " ");
            pvh.notesText.setVisibility(View.VISIBLE);
        } else
            pvh.notesText.setVisibility(View.GONE);

        // With post-increment, the first row tests 0 and stays unshaded, the second tests 1 and
        // gets the gray background, and so on.
        int counter = 0;
        for (CompraProducto i : (ArrayList<CompraProducto>) pedido.getItems()) {
            // Each item gets a freshly inflated row, so unshaded rows need no background reset.
            // The total cell is computed as addCantidad times pCompra, so 4 at 2.50 gives 10.00
            // before formatting.
            View rowView = LayoutInflater.from(context).inflate(R.layout.list_item_compras_pedido_detail, tableLayoutOrdenCompra, false);
            // alternate row shading
            if (counter++ % 2 != 0) rowView.setBackgroundColor(context.getColor(R.color.lightLigth_gray));
            ((TextView) rowView.findViewById(R.id.textViewListComprasNombre)).setText(i.getNombre());
            ((TextView) rowView.findViewById(R.id.textViewComprasCantidad)).setText(formatoDecimal.format.format(i.getAddCantidad()));
            ((TextView) rowView.findViewById(R.id.ListComprasPedidoItemTableCosto)).setText(formatoDecimal.format.format(i.getPCompra()));
            ((TextView) rowView.findViewById(R.id.ListComprasPedidoItemTableTotal)).setText(formatoDecimal.format.format(i.getAddCantidad() * i.getPCompra()));
            tableLayoutOrdenCompra.addView(rowView);
        }
        // Status 1 hides the pending label; any other status shows it.
        if (pedido.getStatus() == 1) pvh.pendingLabel.setVisibility(View.GONE);
        else pvh.pendingLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        if (pedidos != null) return pedidos.size();
        else return 0;
    }

    /**
     * Inner rather than static, so the constructor can read the adapter's title fields and onClick
     * can reach the adapter's context, list and notify methods.
     */
    public class ComprasPedidoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView numberText;
        public final TextView providerText;
        public final TextView totalText;
        public final TextView pendingLabel;
        public final TextView notesText;
        public final ViewGroup itemsContainer;

        public ComprasPedidoViewHolder(View view) {
            super(view);
            this.numberText = (TextView) view.findViewById(R.id.textViewListComprasPedidoNumeroCompra);
            this.providerText = (TextView) view.findViewById(R.id.textViewListComprasPedidoProveedor);
            this.totalText = (TextView) view.findViewById(R.id.textViewListComprasPedidoTotal);
            this.pendingLabel = (TextView) view.findViewById(R.id.textViewListComprasPedidoAlert);
            this.notesText = (TextView) view.findViewById(R.id.textViewListComprasPedidoNotaBelow);
            ((TextView) view.findViewById(R.id.textViewCantidadComprasTitle)).setText(tituloCostoAnterior);
            ((TextView) view.findViewById(R.id.ListComprasPedidoCantidadHeader)).setText(tituloCantidadAnterior);
            ((TextView) view.findViewById(R.id.ListComprasPedidoCostoHeader)).setText(tituloMargen);
            this.itemsContainer = (ViewGroup) view.findViewById(R.id.listComprasPedidoTable);

            // Both buttons share this holder as their listener, and onClick tells them apart by
            // view id.
            view.findViewById(R.id.ListComprasPedidoImprimirButton).setOnClickListener(this);
            view.findViewById(R.id.ListComprasPedidoEliminarButton).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Context context = AdapterListComprasPedidos.this.context;
            List pedidos = AdapterListComprasPedidos.this.pedidos;

            if (view.getId() == R.id.ListComprasPedidoImprimirButton) {
                CompraPedido pedido = (CompraPedido) pedidos.get(this.getBindingAdapterPosition());
                try {
                    // A failure while building the report is printed and shown to the user, and the
                    // list is left as it was.
                    new ReportePDF(context).buildOrderReport(pedido);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mensaje.showTextMessage(context, context.getString(R.string.imprimir_error), null);
                }
            } else if (view.getId() == R.id.ListComprasPedidoEliminarButton) {
                CompraPedido pedido = (CompraPedido) pedidos.get(this.getBindingAdapterPosition());
                // Captured before the dialog opens, so the callback that runs after the user
                // confirms removes the index the card had when the button was pressed.
                final int removedPosition = this.getBindingAdapterPosition();
                Mensaje.showConfirm(context, null, R.string.MSJ_DIALOG_DELETE_COMPRA_PEDIDO, new Mensaje.TaskPostMsj() {
                    @Override
                    public void postMsj() {
                        // The entry leaves the list, and the adapter is notified, only when delete
                        // returns true. On false the list is left as it was and an error toast is
                        // shown.
                        if (pedido.delete(context)) {
                            pedidos.remove(removedPosition);
                            notifyItemRemoved(removedPosition);
                            notifyItemRangeChanged(removedPosition, pedidos.size());
                            notifyDataSetChanged();

                            Toast.makeText(context, R.string.MsjDeleteCompraOrden, Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(context, R.string.MsjErrorDeleteComprarOrden, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
