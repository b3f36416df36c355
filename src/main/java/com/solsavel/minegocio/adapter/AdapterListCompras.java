/*
 * Shows purchase history entries in a RecyclerView, one card per Compra, each pairing a product
 * snapshot after the change with one from before it. onCreateViewHolder inflates the card, looks
 * up every view once into ComprasViewHolder and writes the column titles that carry the currency
 * symbol, so binding only fills values. onBindViewHolder reads the Compra at the position, fills
 * the shared header (key, name, thumbnail), then picks a layout by compra.tipo. Tipos 1 and 3 show
 * one table of current values, and tipo 2 shows a before/after table. The list, date format,
 * activity and number format are public fields with no constructor, so they must be assigned
 * before the first bind.
 */
package com.solsavel.minegocio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Compra;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ToolsImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import unnamed.ViewHelper;

public class AdapterListCompras extends RecyclerView.Adapter<AdapterListCompras.ComprasViewHolder> {
    /**
     * Raw list whose elements are cast to Compra on bind. A null list yields zero items, but an
     * element of another type fails with ClassCastException when its position is bound.
     */
    public List compras;
    /**
     * Formats compra.fecha for the header line in tipo 1, 2 and 3.
     */
    public SimpleDateFormat dateFormat;
    /**
     * Supplies the Context for colors, strings and thumbnail loading. It is read on every bind, so
     * it must be set before the list is shown.
     */
    public FragmentActivity activity;
    /**
     * Its format field turns quantities and prices into display text in both tables.
     */
    public FormatoDecimal formatoDecimal;

    @Override
    public ComprasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewHelper.inflateView(parent, R.layout.list_item_compras, parent, false);
        ComprasViewHolder cvh = new ComprasViewHolder(view);
        // The root of list_item_compras is cast straight to CardView, so the layout's root element
        // must be a CardView or this throws ClassCastException.
        cvh.cardView = (CardView) view;
        cvh.imageView = (CircleImageView) view.findViewById(R.id.ListComprasImageView);
        cvh.textViewListComprasFecha = (TextView) view.findViewById(R.id.textViewListComprasFecha);

        cvh.textViewListComprasKey = (TextView) view.findViewById(R.id.textViewListComprasKey);
        cvh.textViewListComprasNombre = (TextView) view.findViewById(R.id.textViewListComprasNombre);

        cvh.tableLayoutCompras = (TableLayout) view.findViewById(R.id.tableLayoutCompras);
        cvh.textViewComprasCantidad = (TextView) view.findViewById(R.id.textViewComprasCantidad);
        cvh.textViewComprasPrecio = (TextView) view.findViewById(R.id.textViewComprasPrecio);
        cvh.textViewComprasMargen = (TextView) view.findViewById(R.id.textViewComprasMargen);
        cvh.textViewComprasTotal = (TextView) view.findViewById(R.id.textViewComprasTotal);

        cvh.tableLayoutEditCompras = (TableLayout) view.findViewById(R.id.tableLayoutEditCompras);
        // This row may come back null when the layout lacks it. onBindViewHolder checks it to
        // choose between hiding unchanged rows and filling every field.
        cvh.tableRowCantidadComprasEdit = (TableRow) view.findViewById(R.id.tableRowCantidadComprasEdit);
        cvh.tableRowCantidadComprasEditTitle = (TableRow) view.findViewById(R.id.tableRowCantidadComprasEditTitle);

        cvh.textViewComprasCantidadAnterior = (TextView) view.findViewById(R.id.CantidadAnteriorCompras);
        cvh.textViewComprasCantidadNuevo = (TextView) view.findViewById(R.id.CantidadNuevaCompras);

        cvh.tableRowPrecioComprasEdit = (TableRow) view.findViewById(R.id.tableRowPrecioComprasEdit);
        cvh.tableRowPrecioComprasEditTitle = (TableRow) view.findViewById(R.id.tableRowPrecioComprasEditTitle);
        cvh.textViewComprasPrecioAnterior = (TextView) view.findViewById(R.id.PrecioAnteriorCompras);
        cvh.textViewComprasPrecioNuevo = (TextView) view.findViewById(R.id.PrecioNuevoCompras);

        cvh.tableRowMargenComprasEdit = (TableRow) view.findViewById(R.id.tableRowMargenComprasEdit);
        cvh.tableRowMargenComprasEditTitle = (TableRow) view.findViewById(R.id.tableRowMargenComprasEditTitle);
        cvh.textViewComprasMargenAnterior = (TextView) view.findViewById(R.id.MargenAnteriorCompras);
        cvh.textViewComprasMargenNuevo = (TextView) view.findViewById(R.id.MargenNuevoCompras);

        cvh.tableRowTotalComprasEdit = (TableRow) view.findViewById(R.id.tableRowTotalComprasEdit);
        cvh.tableRowTotalComprasEditTitle = (TableRow) view.findViewById(R.id.tableRowTotalComprasEditTitle);
        cvh.textViewComprasTotalAnterior = (TextView) view.findViewById(R.id.TotalAnteriorCompras);
        cvh.textViewComprasTotalNuevo = (TextView) view.findViewById(R.id.TotalNuevoCompras);

        // Titles depend only on the currency symbol, so they are set once per created holder
        // rather than on every bind. Each string resource takes the symbol as its one format
        // argument.
        String simbolo = AppConfig.getSimboloMoneda(view.getContext());
        String ca = String.format(view.getContext().getString(R.string.CostoAnteiror), simbolo);
        // The previous-cost title goes to both the plain table and the edit table, and the
        // new-cost title goes to the price and margin edit rows.
        String cn = String.format(view.getContext().getString(R.string.CostoNuevo), simbolo);

        ((TextView) view.findViewById(R.id.textViewCantidadComprasTitle)).setText(ca);
        ((TextView) view.findViewById(R.id.textViewCantidadComprasEditTitle)).setText(ca);
        ((TextView) view.findViewById(R.id.textViewPrecioComprasEditTitle)).setText(cn);
        ((TextView) view.findViewById(R.id.textViewMargenComprasEditTitle)).setText(cn);

        return cvh;
    }

    @Override
    public void onBindViewHolder(ComprasViewHolder holder, int position) {
        AdapterListCompras.ComprasViewHolder pvh = holder;

        DateFormat dateFormat = this.dateFormat;
        Context context = this.activity;
        FormatoDecimal formatoDecimal = this.formatoDecimal;
        // Unchecked cast of the raw list element; RecyclerView passes a position below
        // getItemCount.
        Compra compra = (Compra) compras.get(position);

        TextView textViewListComprasKey = pvh.textViewListComprasKey;
        TextView textViewComprasTotalNuevo = pvh.textViewComprasTotalNuevo;
        TextView textViewComprasTotalAnterior = pvh.textViewComprasTotalAnterior;
        View tableRowTotalComprasEditTitle = pvh.tableRowTotalComprasEditTitle;
        TextView textViewComprasMargenNuevo = pvh.textViewComprasMargenNuevo;
        TextView textViewComprasMargenAnterior = pvh.textViewComprasMargenAnterior;
        View tableRowMargenComprasEditTitle = pvh.tableRowMargenComprasEditTitle;
        TextView textViewComprasPrecioNuevo = pvh.textViewComprasPrecioNuevo;
        TextView textViewComprasPrecioAnterior = pvh.textViewComprasPrecioAnterior;
        View tableRowPrecioComprasEditTitle = pvh.tableRowPrecioComprasEditTitle;
        TextView textViewComprasCantidadNuevo = pvh.textViewComprasCantidadNuevo;
        TextView textViewComprasCantidadAnterior = pvh.textViewComprasCantidadAnterior;
        View tableRowCantidadComprasEditTitle = pvh.tableRowCantidadComprasEditTitle;
        View tableRowCantidadComprasEdit = pvh.tableRowCantidadComprasEdit;
        TextView textViewComprasTotal = pvh.textViewComprasTotal;
        TextView textViewComprasMargen = pvh.textViewComprasMargen;
        TextView textViewComprasPrecio = pvh.textViewComprasPrecio;
        TextView textViewComprasCantidad = pvh.textViewComprasCantidad;
        View tableLayoutEditCompras = pvh.tableLayoutEditCompras;
        View tableLayoutCompras = pvh.tableLayoutCompras;
        TextView textViewListComprasFecha = pvh.textViewListComprasFecha;
        CardView cardView = pvh.cardView;

        // productoAnterior is only read in tipo 2, so the other types may carry a null previous
        // snapshot.
        Producto productoNuevo = compra.productoNuevo;
        Calendar fecha = compra.fecha;
        Producto productoAnterior = compra.productoAnterior;

        // Key, name and image come from the new snapshot for every tipo, including 3.
        textViewListComprasKey.setText(productoNuevo.getKey());


        String descripcion = productoNuevo.getNombre();
        pvh.textViewListComprasNombre.setText(descripcion);
        // Text size is reset on every bind because holders are recycled. Over 45 characters gives
        // 12dip, 36 to 45 gives 13dip, otherwise 15dip, so a 40-character name gets 13dip.
        if (descripcion.length() > 45) pvh.textViewListComprasNombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        else if (descripcion.length() > 35) pvh.textViewListComprasNombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        else pvh.textViewListComprasNombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // A null bitmap means no stored image. The placeholder is set explicitly so a recycled
        // card never keeps the previous product's picture.
        Bitmap thumbnail = ToolsImage.loadImage(context, "items", productoNuevo.getUrlEncodedKey());
        if (thumbnail != null) pvh.imageView.setImageBitmap(thumbnail);
        else pvh.imageView.setImageResource(R.mipmap.img_none_producto);


        // Each case sets the card color, the header text and which of the two tables is visible. A
        // tipo other than 1, 2 or 3 matches no case, so those views keep whatever the recycled
        // holder last showed.
        switch (compra.tipo) {
            case 1:
                cardView.setCardBackgroundColor(context.getColor(R.color.lightGreen));
                ViewHelper.setConcat3(context.getString(R.string.Compra), " ", dateFormat.format(fecha.getTime()), textViewListComprasFecha);

                // Both visibilities are set in every case because a recycled holder may come from
                // a tipo 2 card with the edit table shown.
                tableLayoutCompras.setVisibility(View.VISIBLE);
                tableLayoutEditCompras.setVisibility(View.GONE);

                // The plain table shows only the new snapshot: the quantity cell gets cantidad,
                // the price cell reserva, the margin cell pCompra and the total cell pVenta.
                textViewComprasCantidad.setText(formatoDecimal.format.format(productoNuevo.getCantidad()));
                textViewComprasPrecio.setText(formatoDecimal.format.format(productoNuevo.getReserva()));
                textViewComprasMargen.setText(formatoDecimal.format.format(productoNuevo.getPCompra()));
                textViewComprasTotal.setText(formatoDecimal.format.format(productoNuevo.getPVenta()));

                break;
            // Tipo 3 differs from tipo 1 only in the card color and header label. The same four
            // values from the new snapshot fill the plain table.
            case 3:
                cardView.setCardBackgroundColor(context.getColor(R.color.colorAmarillo));
                ViewHelper.setConcat3(context.getString(R.string.CompraEliminada), " ", dateFormat.format(fecha.getTime()), textViewListComprasFecha);

                tableLayoutCompras.setVisibility(View.VISIBLE);
                tableLayoutEditCompras.setVisibility(View.GONE);

                textViewComprasCantidad.setText(formatoDecimal.format.format(productoNuevo.getCantidad()));
                textViewComprasPrecio.setText(formatoDecimal.format.format(productoNuevo.getReserva()));
                textViewComprasMargen.setText(formatoDecimal.format.format(productoNuevo.getPCompra()));
                textViewComprasTotal.setText(formatoDecimal.format.format(productoNuevo.getPVenta()));
                break;
            // Tipo 2 compares the two snapshots field by field and shows a before/after row pair
            // only for the fields that changed.
            case 2:
                cardView.setCardBackgroundColor(context.getColor(R.color.lightBlue));
                ViewHelper.setConcat3(context.getString(R.string.CompraModificada), " ", dateFormat.format(fecha.getTime()), textViewListComprasFecha);

                tableLayoutCompras.setVisibility(View.GONE);
                tableLayoutEditCompras.setVisibility(View.VISIBLE);

                // A null row means the layout has no per-field rows to toggle, so the else branch
                // fills all eight values without hiding anything.
                if (tableRowCantidadComprasEdit != null) {
                    // Equal values hide both the value row and its title row. For example,
                    // cantidad 10 before and 12 after shows the quantity pair as 10 and 12. Rows
                    // are made visible again explicitly, since a recycled holder may have hidden
                    // them.
                    if (productoNuevo.getCantidad() == productoAnterior.getCantidad()) {
                        tableRowCantidadComprasEdit.setVisibility(View.GONE);
                        tableRowCantidadComprasEditTitle.setVisibility(View.GONE);
                    } else {
                        tableRowCantidadComprasEdit.setVisibility(View.VISIBLE);
                        tableRowCantidadComprasEditTitle.setVisibility(View.VISIBLE);

                        textViewComprasCantidadAnterior.setText(formatoDecimal.format.format(productoAnterior.getCantidad()));
                        textViewComprasCantidadNuevo.setText(formatoDecimal.format.format(productoNuevo.getCantidad()));
                    }

                    // Same rule for reserva, shown in the price rows.
                    if (productoNuevo.getReserva() == productoAnterior.getReserva()) {
                        pvh.tableRowPrecioComprasEdit.setVisibility(View.GONE);
                        tableRowPrecioComprasEditTitle.setVisibility(View.GONE);
                    } else {
                        pvh.tableRowPrecioComprasEdit.setVisibility(View.VISIBLE);
                        tableRowPrecioComprasEditTitle.setVisibility(View.VISIBLE);


                        textViewComprasPrecioAnterior.setText(formatoDecimal.format.format(productoAnterior.getReserva()));
                        textViewComprasPrecioNuevo.setText(formatoDecimal.format.format(productoNuevo.getReserva()));
                    }

                    // Same rule for pCompra, shown in the margin rows.
                    if (productoNuevo.getPCompra() == productoAnterior.getPCompra()) {
                        pvh.tableRowMargenComprasEdit.setVisibility(View.GONE);
                        tableRowMargenComprasEditTitle.setVisibility(View.GONE);
                    } else {
                        pvh.tableRowMargenComprasEdit.setVisibility(View.VISIBLE);
                        tableRowMargenComprasEditTitle.setVisibility(View.VISIBLE);


                        textViewComprasMargenAnterior.setText(formatoDecimal.format.format(productoAnterior.getPCompra()));
                        textViewComprasMargenNuevo.setText(formatoDecimal.format.format(productoNuevo.getPCompra()));
                    }
                    // Same rule for pVenta, shown in the total rows.
                    if (productoNuevo.getPVenta() == productoAnterior.getPVenta()) {
                        pvh.tableRowTotalComprasEdit.setVisibility(View.GONE);
                        tableRowTotalComprasEditTitle.setVisibility(View.GONE);
                    } else {
                        pvh.tableRowTotalComprasEdit.setVisibility(View.VISIBLE);
                        tableRowTotalComprasEditTitle.setVisibility(View.VISIBLE);


                        textViewComprasTotalAnterior.setText(formatoDecimal.format.format(productoAnterior.getPVenta()));
                        textViewComprasTotalNuevo.setText(formatoDecimal.format.format(productoNuevo.getPVenta()));
                    }
                } else {
                    textViewComprasCantidadAnterior.setText(formatoDecimal.format.format(productoAnterior.getCantidad()));
                    textViewComprasCantidadNuevo.setText(formatoDecimal.format.format(productoNuevo.getCantidad()));

                    textViewComprasPrecioAnterior.setText(formatoDecimal.format.format(productoAnterior.getReserva()));
                    textViewComprasPrecioNuevo.setText(formatoDecimal.format.format(productoNuevo.getReserva()));

                    textViewComprasMargenAnterior.setText(formatoDecimal.format.format(productoAnterior.getPCompra()));
                    textViewComprasMargenNuevo.setText(formatoDecimal.format.format(productoNuevo.getPCompra()));

                    textViewComprasTotalAnterior.setText(formatoDecimal.format.format(productoAnterior.getPVenta()));
                    textViewComprasTotalNuevo.setText(formatoDecimal.format.format(productoNuevo.getPVenta()));
                }

        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so the adapter can be attached before compras is
        // assigned.
        if (compras != null) return compras.size();
        else return 0;
    }

    /**
     * Every view field is filled by onCreateViewHolder rather than by this constructor. The class
     * is static, so a holder keeps no reference to the adapter.
     */
    public static class ComprasViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public CircleImageView imageView;
        public TextView textViewListComprasFecha;
        public TextView textViewListComprasKey;
        public TextView textViewListComprasNombre;
        public TableLayout tableLayoutCompras;
        public TextView textViewComprasCantidad;
        public TextView textViewComprasPrecio;
        public TextView textViewComprasMargen;
        public TextView textViewComprasTotal;
        public TableLayout tableLayoutEditCompras;
        public TableRow tableRowCantidadComprasEdit;
        public TableRow tableRowCantidadComprasEditTitle;
        public TextView textViewComprasCantidadAnterior;
        public TextView textViewComprasCantidadNuevo;
        public TableRow tableRowPrecioComprasEdit;
        public TableRow tableRowPrecioComprasEditTitle;
        public TextView textViewComprasPrecioAnterior;
        public TextView textViewComprasPrecioNuevo;
        public TableRow tableRowMargenComprasEdit;
        public TableRow tableRowMargenComprasEditTitle;
        public TextView textViewComprasMargenAnterior;
        public TextView textViewComprasMargenNuevo;
        public TableRow tableRowTotalComprasEdit;
        public TableRow tableRowTotalComprasEditTitle;
        public TextView textViewComprasTotalAnterior;
        public TextView textViewComprasTotalNuevo;

        public ComprasViewHolder(View item) {
            super(item);
        }
    }
}
