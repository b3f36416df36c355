/*
 * Builds one row of a sale for a product or a service, with a quantity input and plus and minus
 * buttons, a price input, a subtotal, a stock alert and a discount toggle. Edits to the quantity
 * or the price run refreshTotals, which recomputes the subtotal, shows the alert when a
 * non-service asks for more than its quantity, and calls the listener's onChange. The price
 * watcher also sets the discount button's tag: 0 when the price equals the sale price and 1
 * otherwise. onClick reads that tag to either cancel a discount or ask the listener for one, and
 * every button click does nothing until setChangeItem supplies a listener.
 */
package com.solsavel.minegocio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ToolsImage;

import de.hdodenhof.circleimageview.CircleImageView;

public class ViewItemProductoVenta extends LinearLayout implements View.OnClickListener {

    public final TextView subtotalView, alertView;
    public final EditText precioInput, cantidadInput;
    public final Button descuentoButton;
    public final FormatoDecimal formatoCantidad, formatoMoneda;
    public final Producto producto;
    public OnChangeItemListener listener;
    /**
     * Cached by getTipo: 2 for a Servicio, 1 otherwise.
     */
    public Integer tipo;

    public ViewItemProductoVenta(@NonNull final Context context, @NonNull final Producto producto) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_lv_producto_venta, this, true);

        formatoCantidad = new FormatoDecimal(1);
        formatoMoneda = new FormatoDecimal(AppConfig.getTipoFormato(context));

        // When this preference is true, the price input is disabled below, so the user cannot type
        // a price.
        final boolean accessPrecioSP = context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("access_venta_precio", false);

        cantidadInput = findViewById(R.id.ventaCantidadInput);
        precioInput = findViewById(R.id.ventaPrecioInput);
        subtotalView = findViewById(R.id.ventaSubtotalView);
        alertView = findViewById(R.id.alertView);

        // Both watchers recompute the totals on every change; no listener is set during
        // construction, so nothing is notified then.
        cantidadInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshTotals(ViewItemProductoVenta.this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        precioInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshTotals(ViewItemProductoVenta.this);

                try {
                    final float precio = Float.parseFloat(s.toString());
                    // Both sides go through formatoCantidad, so the comparison uses the sale price
                    // exactly as it was written into the field. A matching price marks no discount
                    // (tag 0, "+%"); anything else, including text that does not parse, marks a
                    // discount (tag 1, "-%").
                    if (precio == Float.parseFloat(formatoCantidad.format.format(producto.getPVenta()))) {
                        descuentoButton.setText("+%");
                        descuentoButton.setTag(0);
                        descuentoButton.setBackgroundResource(R.drawable.background_gradient_money);
                    } else {
                        descuentoButton.setText("-%");
                        descuentoButton.setTag(1);
                        descuentoButton.setBackgroundResource(R.drawable.background_gradient_accent);
                    }
                } catch (Exception e) {
                    descuentoButton.setText("-%");
                    descuentoButton.setTag(1);
                    descuentoButton.setBackgroundResource(R.drawable.background_gradient_accent);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        precioInput.setEnabled(!accessPrecioSP);
        // Must be assigned before the price setText below, because that call fires the price
        // watcher, which writes to this button.
        descuentoButton = findViewById(R.id.descuentoButton);
        descuentoButton.setOnClickListener(this);

        final TextView nombreTextView = (TextView) findViewById(R.id.ventaNombreTextView);
        nombreTextView.setText(producto.getNombre());
        precioInput.setText(formatoCantidad.format.format(producto.getPVenta()));
        findViewById(R.id.ventaDeleteButton).setOnClickListener(this);
        findViewById(R.id.ventaInfoButton).setOnClickListener(this);

        // An empty JSON array means there is no price list, so the button is hidden.
        if (!producto.getPreciosVentaJson().equals("[]")) {
            findViewById(R.id.listPreciosButton).setOnClickListener(this);
        } else {
            findViewById(R.id.listPreciosButton).setVisibility(GONE);
        }

        // Assigned before the first getTipo call below, which reads this field; the price watcher
        // above uses the constructor argument instead.
        this.producto = producto;

        // Images are loaded only for products (tipo 1), and only if the layout has the image view.
        if (findViewById(R.id.ventaImageView) != null && getTipo() == 1) {
            final Bitmap image = ToolsImage.loadImage(context, "items", producto.getUrlEncodedKey());
            if (image != null) {
                ((CircleImageView) findViewById(R.id.ventaImageView)).setImageBitmap(image);
            } else {
                ((CircleImageView) findViewById(R.id.ventaImageView)).setImageResource(R.drawable.no_image_item);
            }
        }

        final String formato = AppConfig.getSimboloMoneda(context);
        ((TextView) findViewById(R.id.precioLabel)).setText(String.format(context.getString(R.string.pre_venta_a), formato));
        ((TextView) findViewById(R.id.subtotalTextView)).setText(String.format(context.getString(R.string.subtotal_a), formato));

        if (getTipo() == 2) {
            nombreTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_service_24, 0, 0, 0);
        } else {
            nombreTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_24, 0, 0, 0);
        }

        findViewById(R.id.plusButton).setOnClickListener(this);
        findViewById(R.id.lessButton).setOnClickListener(this);
    }

    /**
     * Filling the quantity and price fires the watchers, which already recompute the subtotal. It
     * is also set directly when both values are given; for example, 2 and 3.5 give 7.
     */
    public ViewItemProductoVenta(@NonNull final FragmentActivity context, @NonNull final Producto producto,
                                 final Float cantidad, final Float precio) {
        this(context, producto);

        if (cantidad != null)
            cantidadInput.setText(formatoCantidad.format.format(cantidad));
        if (precio != null)
            precioInput.setText(formatoCantidad.format.format(precio));
        if (cantidad != null && precio != null) {
            subtotalView.setText(formatoMoneda.format.format(cantidad * precio));
        }
    }

    /**
     * Example: a product with quantity 5 and an input of 6 shows the alert and the error
     * background, while a service with the same input does not. The subtotal is quantity times
     * price. If either input fails to parse, the subtotal shows "..." and the alert is hidden.
     * onChange runs in every case.
     */
    public static void refreshTotals(@NonNull final ViewItemProductoVenta view) {
        final TextView sub = view.subtotalView;
        final View alertView = view.alertView;

        float st;
        try {
            // Servicios (tipo 2) no tienen control de stock
            final float cantidadProducto = Float.parseFloat(view.cantidadInput.getText().toString());

            if (view.producto.getCantidad() < cantidadProducto && view.getTipo() == 1) {
                alertView.setVisibility(VISIBLE);
                final int errorColor = view.getContext().getColor(R.color.errorColor);
                view.findViewById(R.id.itemVentaContainer).setBackgroundColor(errorColor);
            } else {
                alertView.setVisibility(GONE);
                final int background = view.getContext().getColor(R.color.lightBackground);
                view.findViewById(R.id.itemVentaContainer).setBackgroundColor(background);
            }

            st = cantidadProducto * Float.parseFloat(view.precioInput.getText().toString());
            sub.setText(view.formatoMoneda.format.format(st));
        } catch (Exception e) {
            sub.setText("...");
            alertView.setVisibility(GONE);
            final int background = view.getContext().getColor(R.color.lightBackground);
            view.findViewById(R.id.itemVentaContainer).setBackgroundColor(background);
        }


        if (view.listener != null) {
            view.listener.onChange();
        }
    }

    /**
     * Setting the price fires the price watcher; since the price now equals the sale price, the
     * watcher also restores the non-discount background.
     */
    public final void resetDescuento() {
        descuentoButton.setTag(0);
        descuentoButton.setText("+%");
        precioInput.setText(formatoCantidad.format.format(producto.getPVenta()));
    }

    /**
     * Returns null when the input is empty or not a number.
     */
    public Float getCantidad() {
        try {
            return Float.parseFloat(cantidadInput.getText().toString());
        } catch (Exception e) {
            return null;
        }
    }

    public Producto getProducto() {
        return producto;
    }

    /**
     * Parses the displayed text, so the value reflects the last refreshTotals; returns null if
     * parsing throws.
     */
    public Float getSubTotal() {
        try {
            final String subtotal = subtotalView.getText().toString();
            return formatoMoneda.parse(subtotal);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Computed once from the product's class and then cached; it relies on producto having been
     * assigned.
     */
    public int getTipo() {
        if (tipo == null) {
            tipo = producto instanceof Servicio ? 2 : 1;
        }
        return tipo;
    }

    public Float getpVenta() {
        try {
            return Float.parseFloat(precioInput.getText().toString());
        } catch (Exception e) {
            return null;
        }
    }

    public void setChangeItem(@NonNull final OnChangeItemListener listener) {
        this.listener = listener;
    }

    /**
     * Every button, including plus and minus, is ignored while no listener is set.
     */
    @Override
    public final void onClick(final View view) {
        if (listener != null) {
            switch (view.getId()) {
                case R.id.ventaDeleteButton:
                    listener.onDelete(this);
                    break;
                case R.id.ventaInfoButton:
                    listener.onShowInfo(producto);
                    break;
                case R.id.listPreciosButton:
                    listener.onListPrecios(precioInput, producto);
                    break;
                case R.id.plusButton:
                    // Example: "2" becomes 3, and an empty or invalid quantity becomes 1.
                    try {
                        cantidadInput.setText(formatoCantidad.format.format(Float.parseFloat(cantidadInput.getText().toString()) + 1f));
                    } catch (Exception e) {
                        cantidadInput.setText(formatoCantidad.format.format(1.0));
                    }
                    break;
                case R.id.lessButton:
                    // The quantity is lowered only while the result stays above 0: "3" becomes 2,
                    // "1" stays 1 and "1.5" becomes 0.5. Invalid text is left unchanged.
                    try {
                        float cantidad = Float.parseFloat(cantidadInput.getText().toString()) - 1f;
                        if (cantidad > 0f) {
                            cantidadInput.setText(formatoCantidad.format.format(cantidad));
                        }
                    } catch (Exception e) {
                    }
                    break;
                // A non-zero tag means a discount is active, so this click restores the sale
                // price. Otherwise the listener is asked to apply a discount and is given the
                // price input, this button and the sale price.
                case R.id.descuentoButton:
                    // Cancelar descuento, se da clic nuevamente
                    if (view.getTag() != null && (int) view.getTag() != 0) {
                        view.setTag(0);
                        ((Button) view).setText("+%");
                        precioInput.setText(formatoCantidad.format.format(producto.getPVenta()));
                    } else {
                        listener.onDescuento(precioInput, (Button) view, producto.getPVenta());
                    }
                    break;
            }
        }
    }

    public interface OnChangeItemListener {
        void onChange();

        void onDelete(@NonNull final ViewItemProductoVenta item);

        void onDescuento(@NonNull final EditText precioView, @NonNull final Button button, final float pVenta);

        void onListPrecios(@NonNull final EditText precioView, @NonNull final Producto producto);

        void onShowInfo(@NonNull final Producto producto);
    }
}
