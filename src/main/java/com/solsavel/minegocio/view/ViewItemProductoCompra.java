/*
 * Builds one row of a purchase form for a product: it shows the product's name, image and current
 * quantity, and takes a quantity to add plus purchase and sale prices. Edits to the added quantity
 * or the purchase price recompute the resulting total (current plus added) and the subtotal (added
 * times purchase price), then call the listener's onChange. The delete, sale-price-list and
 * expiry-date buttons forward to the same listener, which onClick uses without a null check, so
 * setOnChangeItemListener must be called before the row can be tapped.
 */
package com.solsavel.minegocio.view;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ToolsImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;

public class ViewItemProductoCompra extends LinearLayout implements View.OnClickListener, TextWatcher {

    /**
     * Prices written into the inputs use formatoCantidad; totals and subtotals shown as money use
     * formatoMoneda, built from the configured format type.
     */
    public final FormatoDecimal formatoCantidad, formatoMoneda;
    public final TextView precioVentaView, totalView, subtotalView;
    public final EditText precioCompraInput, precioVentaInput, cantidadInput;
    public final Producto producto;
    public OnChangeItemListener listener;

    public ViewItemProductoCompra(@NonNull final FragmentActivity context, @NonNull final Producto producto) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_lv_producto_compra, this, true);
        this.producto = producto;

        formatoMoneda = new FormatoDecimal(AppConfig.getTipoFormato(context));
        formatoCantidad = new FormatoDecimal(1);
        final NumberFormat formatCantidad = formatoCantidad.format;
        final NumberFormat formatMoneda = formatoMoneda.format;

        findViewById(R.id.deleteButton).setOnClickListener(this);
        findViewById(R.id.preciosVentaButton).setOnClickListener(this);
        findViewById(R.id.fechasCaducidadButton).setOnClickListener(this);
        precioVentaView = ((TextView) findViewById(R.id.precioVentaView));
        // Shows the product's current quantity, not a price, formatted with the money format.
        precioVentaView.setText(formatMoneda.format(producto.getCantidad()));
        ((TextView) findViewById(R.id.nombreTextView)).setText(producto.getNombre());
        ((TextView) findViewById(R.id.subtotalTextView)).setText(String.format(context.getString(R.string.subtotal_a), AppConfig.getSimboloMoneda(context)));
        totalView = ((TextView) findViewById(R.id.totalView));
        totalView.setText(formatMoneda.format(producto.getCantidad()));
        subtotalView = ((TextView) findViewById(R.id.subtotalView));
        // The subtotal reads "..." until the first edit runs onTextChanged, and getSubtotal parses
        // whatever text is here.
        subtotalView.setText("...");
        cantidadInput = findViewById(R.id.cantidadInput);
        precioCompraInput = findViewById(R.id.precioCompraInput);
        precioVentaInput = findViewById(R.id.precioVentaInput);
        // These inputs are filled before the watchers are attached below, so filling them neither
        // runs onTextChanged nor notifies a listener.
        precioCompraInput.setText(formatCantidad.format(producto.getPCompra()));
        precioVentaInput.setText(formatCantidad.format(producto.getPVenta()));
        // Only the quantity and purchase price are watched, since the sale price takes no part in
        // the total or the subtotal.
        cantidadInput.addTextChangedListener(this);
        precioCompraInput.addTextChangedListener(this);

        if (findViewById(R.id.itemImageView) != null) {
            final Bitmap image = ToolsImage.loadImage(context, "items", producto.getUrlEncodedKey());
            if (image != null) {
                ((CircleImageView) findViewById(R.id.itemImageView)).setImageBitmap(image);
            } else {
                ((CircleImageView) findViewById(R.id.itemImageView)).setImageResource(R.drawable.no_image_item);
            }
        }

        // An empty JSON array means the product has no sale price list, so the button is hidden
        // instead of wired.
        if (!producto.getPreciosVentaJson().equals("[]")) {
            findViewById(R.id.preciosVentaButton).setOnClickListener(this);
        } else {
            findViewById(R.id.preciosVentaButton).setVisibility(GONE);
        }
    }

    /**
     * Returns 0 when the input is empty or not a number, so setCantidad then shows the current
     * quantity as the total.
     */
    public Float getAddCantidad() {
        try {
            return Float.parseFloat(cantidadInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0f;
    }

    /**
     * Falls back to the product's stored purchase price when the input cannot be parsed, for
     * example when it is empty.
     */
    public Float getPCompra() {
        try {
            return Float.parseFloat(precioCompraInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            return producto.getPCompra();
        }
    }

    public Float getPVenta() {
        try {
            return Float.parseFloat(precioVentaInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            return producto.getPVenta();
        }
    }

    @NonNull
    public Producto getProducto() {
        return producto;
    }

    /**
     * Parses the displayed text rather than recomputing, so the value comes from the last
     * successful onTextChanged.
     */
    public Float getSubtotal() {
        final String subtotal = subtotalView.getText().toString();
        return formatoMoneda.parse(subtotal);
    }

    @Override
    public final void onClick(final View v) {
        if (v.getId() == R.id.deleteButton) {
            listener.onDelete(this);
        } else if (v.getId() == R.id.preciosVentaButton) {
            listener.onUpdatePreciosVenta(producto);
        } else if (v.getId() == R.id.fechasCaducidadButton) {
            listener.onAddFechaCaducidad(producto);
        }
    }

    @Override
    public final void onTextChanged(final CharSequence s, int start, int before, int count) {
        final TextView stView = subtotalView;
        final FormatoDecimal fd = formatoMoneda;
        final TextView totalView = this.totalView;

        float sub, tot;
        try {
            final float cantidad = Float.parseFloat(cantidadInput.getText().toString());
            tot = producto.getCantidad() + cantidad;
            sub = cantidad * Float.parseFloat(precioCompraInput.getText().toString());
            totalView.setText(fd.format.format(tot));
            stView.setText(fd.format.format(sub));
        } catch (Exception e) {
            totalView.setText("...");
            stView.setText("...");
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onChange();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void afterTextChanged(Editable s) {

    }

    /**
     * Replaces the product's quantity and refreshes the two views that depend on it. The subtotal
     * is left alone because it uses only the added quantity and the price, and no listener is
     * notified.
     */
    public void setCantidad(final float cantidad) {
        // Actualizar cantidad de producto
        producto.setCantidad(cantidad);
        precioVentaView.setText(formatoMoneda.format.format(producto.getCantidad()));
        // Cambiar cantidad final
        totalView.setText(formatoMoneda.format.format(producto.getCantidad() + getAddCantidad()));
    }

    public void setOnChangeItemListener(final OnChangeItemListener listener) {
        this.listener = listener;
    }

    public interface OnChangeItemListener {
        void onChange();

        void onDelete(@NonNull final ViewItemProductoCompra item);

        void onUpdatePreciosVenta(@NonNull final Producto producto);

        void onAddFechaCaducidad(@NonNull final Producto producto);
    }
}
