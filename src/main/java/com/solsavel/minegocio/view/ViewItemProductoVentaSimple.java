/*
 * A sale line-item row that inflates its layout and fills name, quantity, price and subtotal from
 * a VentaProducto. It registers itself as text watcher on both editable fields and as click
 * listener on the delete control. Every edit recomputes the subtotal as quantity times price and
 * then notifies the OnChangeItemListener, while a delete tap hands this row to the listener.
 * getSubTotal and getVentaProductoEdit read the current field text back and return null when
 * parsing fails.
 */
package com.solsavel.minegocio.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.modelo.VentaProductoEdit;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

public class ViewItemProductoVentaSimple extends LinearLayout implements TextWatcher, View.OnClickListener
{

    public final EditText quantityEdit;
    public final EditText priceEdit;
    public final TextView subtotalView;
    public final VentaProducto product;
    public final FormatoDecimal decimalFormat;
    public final OnChangeItemListener listener;

    public ViewItemProductoVentaSimple(Context context, VentaProducto product, OnChangeItemListener listener)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.v_producto_venta_simple, this, true);

        quantityEdit = findViewById(R.id.venta_producto_simple_cantidad);
        priceEdit = findViewById(R.id.venta_producto_simple_precio);
        subtotalView = findViewById(R.id.text_sub_total);
        // Quantity and price are written with this formatter, while the subtotal uses the one
        // built from the configured format type; onTextChanged and getVentaProductoEdit read the
        // edits back with Float.parseFloat, so this formatter's output must parse that way.
        FormatoDecimal inputDecimalFormat = new FormatoDecimal(1);
        decimalFormat = new FormatoDecimal(AppConfig.getTipoFormato(context));
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Defaults to false when the preference is absent; a true value disables the price field
        // at the end of the constructor.
        boolean accessPrecio = sp.getBoolean("access_venta_precio", false);
        String currency = AppConfig.getSimboloMoneda(context);
        // The single currency argument fills the placeholder in both the quantity and price label
        // strings.
        Object [] args = { currency };
        ((TextView)findViewById(R.id.venta_producto_titulo_cantidad)).setText(String.format(context.getString(R.string.venta_producto_label_cantidad), args));
        ((TextView)findViewById(R.id.venta_producto_titulo_precio)).setText(String.format(context.getString(R.string.venta_producto_label_precio), args));

        final TextView productName = findViewById(R.id.venta_producto_simple_nombre);
        // tipo is boxed, so it is null-checked before comparing; only 2 gets the service icon, and
        // null or any other value gets the product icon.
        if (product.tipo != null && product.tipo == 2)
            productName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_service_24dp, 0, 0, 0);
        else
            productName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_product_24dp, 0, 0, 0);
        productName.setText(product.nombre);
        double quantity = product.cantidad;
        quantityEdit.setText(inputDecimalFormat.format.format(quantity));
        priceEdit.setText(inputDecimalFormat.format.format(product.pVenta));
        // The initial subtotal is the stored product value, not quantity times price; it becomes
        // their product only after the first edit.
        double subtotal = product.subtotal;
        subtotalView.setText(decimalFormat.format.format(subtotal));
        this.product = product;
        findViewById(R.id.v_item_delete).setOnClickListener(this);
        // Watchers are attached after the initial setText calls, so filling the fields does not
        // fire onTextChanged or the listener.
        priceEdit.addTextChangedListener(this);
        quantityEdit.addTextChangedListener(this);
        priceEdit.setEnabled(!accessPrecio);
        this.listener = listener;
    }

    /**
     * Parses the displayed subtotal with the display format, returning null instead of propagating
     * any exception from the parse.
     */
    public Float getSubTotal()
    {
        try
        {
            return decimalFormat.parse(subtotalView.getText().toString());
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Quantity and price come from the edit fields, the subtotal from the displayed text, and name
     * and purchase cost from the product; an empty or non-numeric field makes Float.parseFloat
     * throw, so the method returns null.
     */
    public VentaProductoEdit getVentaProductoEdit()
    {
        VentaProducto product = this.product;
        try
        {
            float cantidad = Float.parseFloat(quantityEdit.getText().toString());
            float precio = Float.parseFloat(priceEdit.getText().toString());
            float subTotal = decimalFormat.parse(subtotalView.getText().toString());
            String codigo = product.nombre;
            float costo = product.pCompra;
            float sub_total = subTotal;
            // The product's stored quantity goes into cantidadEditada, while the edited quantity
            // goes to the constructor.
            float _cantidad = product.cantidad;
            // Only a VISIBLE row counts as selected; INVISIBLE or GONE rows report false.
            boolean selected = getVisibility() == VISIBLE;
            VentaProductoEdit _v = new VentaProductoEdit(codigo, cantidad, costo, precio, sub_total);
            _v.cantidadEditada = _cantidad;
            _v.seleccionada = selected;
            _v.tipo = product.tipo;
            return _v;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Override
    public final void onClick(View v)
    {
        // With no listener the delete tap does nothing.
        if(listener!=null)
            listener.onDelete(this);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        TextView textView = subtotalView;
        try
        {
            float cantidad = Float.parseFloat(quantityEdit.getText().toString());
            float precio = Float.parseFloat(priceEdit.getText().toString());
            textView.setText(decimalFormat.format.format(cantidad*precio));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            textView.setText("...");
        }

        // The listener is notified even when parsing failed and "..." was shown.
        if(listener!=null)
            listener.onChange();
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
    }

    public interface OnChangeItemListener
    {

        public void onDelete(ViewItemProductoVentaSimple view);
        public void onChange();
    }

}
