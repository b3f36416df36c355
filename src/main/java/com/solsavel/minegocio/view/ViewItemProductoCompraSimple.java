/*
 * Builds one editable row for a product already in a purchase, with quantity and price inputs, a
 * subtotal equal to their product, and a delete button. Every edit of either input recomputes the
 * subtotal and calls the listener's onChange. The getters read the inputs back and return null
 * where the text does not parse; getCompraProductoOnSave turns that null into -1 when it builds
 * the object to save.
 */
package com.solsavel.minegocio.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.CompraProductoEdit;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

public class ViewItemProductoCompraSimple extends LinearLayout implements TextWatcher, View.OnClickListener {

    public final EditText cantidadInput, precioInput;
    public final TextView subtotalView;
    public final FormatoDecimal formatoMoneda;
    public final CompraProducto compraProducto;
    public final OnChangeItemListener listener;

    public ViewItemProductoCompraSimple(@NonNull final Context context, @NonNull final CompraProducto producto,
                                        @NonNull final OnChangeItemListener onChange) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_lv_producto_compra_simple, this, true);

        cantidadInput = findViewById(R.id.compraProductoSimpleCantidadInput);
        precioInput = findViewById(R.id.compraProductoSimplePrecioInput);
        subtotalView = findViewById(R.id.subtotalTextView);
        final FormatoDecimal formatoCantidad = new FormatoDecimal(1);
        formatoMoneda = new FormatoDecimal(AppConfig.getTipoFormato(context));
        final String simbolo = AppConfig.getSimboloMoneda(context);
        ((TextView) findViewById(R.id.nuevaCantidadLabel)).setText(String.format(context.getString(R.string.format_cantidad_a), simbolo));
        ((TextView) findViewById(R.id.compraProductoSimpleSubtotalLabel)).setText(String.format(context.getString(R.string.subtotal_a), simbolo));

        TextView mNombreView = ((TextView) findViewById(R.id.compraProductoSimpleNombreView));
        mNombreView.setText(producto.getNombre());
        mNombreView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_24, 0, 0, 0);

        // Example: an add quantity of 3 and a price of 4 show a subtotal of 12. These values are
        // set before the watchers are attached, so building the row does not call onChange.
        cantidadInput.setText(formatoCantidad.format.format(producto.getAddCantidad()));
        precioInput.setText(formatoCantidad.format.format(producto.getPCompra()));
        final float subtotal = producto.getAddCantidad() * producto.getPCompra();
        subtotalView.setText(formatoMoneda.format.format(subtotal));
        compraProducto = producto;
        findViewById(R.id.compraProductoSimpleDeleteButton).setOnClickListener(this);
        precioInput.addTextChangedListener(this);
        cantidadInput.addTextChangedListener(this);
        listener = onChange;
    }

    /**
     * Returns null on empty or unparseable input instead of a default value.
     */
    public Float getCantidad() {
        try {
            return Float.parseFloat(cantidadInput.getText().toString());
        } catch (Exception e) {
            return null;
        }
    }

    public CompraProducto getCompraProducto() {
        return compraProducto;
    }

    /**
     * Returns null unless both inputs parse. The result carries the row's visibility (true only
     * when VISIBLE), the new price and quantity, and the product's original add quantity.
     */
    @Nullable
    public CompraProductoEdit getCompraProductoEdit() {
        final CompraProducto compra = compraProducto;
        try {
            final float cantidad = Float.parseFloat(cantidadInput.getText().toString());
            final float precio = Float.parseFloat(precioInput.getText().toString());
            return new CompraProductoEdit(compra.getNombre(), getVisibility() == VISIBLE, precio, compra.getPVenta(), cantidad, compra.getAddCantidad());
        } catch (Exception e) {
            return null;
        }
    }

    @NonNull
    public CompraProducto getCompraProductoOnSave() {
        // Unparseable inputs become -1; for example, an empty quantity and a price of "5" give a
        // quantity of -1 and a price of 5. Each getter is called twice, so the text is parsed
        // again each time.
        final float cantidad = getCantidad() != null ? getCantidad() : -1f;
        final float precio = getPrecio() != null ? getPrecio() : -1f;
        return new CompraProducto(compraProducto.getKey(), compraProducto.getNombre(), precio, compraProducto.getPVenta(), cantidad);
    }

    public Float getPrecio() {
        try {
            return Float.parseFloat(precioInput.getText().toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null if parsing the displayed subtotal throws.
     */
    public Float getSubTotal() {
        try {
            final String subtotalStr = subtotalView.getText().toString();
            return formatoMoneda.parse(subtotalStr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the delete button has this listener, so any click here is a delete request.
     */
    @Override
    public final void onClick(View view) {
        if (listener != null) {
            listener.onDelete(this);
        }
    }

    @Override
    public final void onTextChanged(final CharSequence s, int start, int before, int count) {
        final TextView subtotalView = this.subtotalView;

        float sub, tot;
        try {
            tot = Float.parseFloat(cantidadInput.getText().toString());
            sub = Float.parseFloat(precioInput.getText().toString());
            subtotalView.setText(formatoMoneda.format.format(tot * sub));
        } catch (Exception e) {
            e.printStackTrace();
            subtotalView.setText("...");
        }

        if (listener != null) {
            listener.onChange();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public final void afterTextChanged(Editable editable) {

    }

    public interface OnChangeItemListener {
        void onChange();

        void onDelete(@NonNull final ViewItemProductoCompraSimple item);
    }
}
