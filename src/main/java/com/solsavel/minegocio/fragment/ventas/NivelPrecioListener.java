/*
 * Applies a chosen price level to each item of the sale. Choice 0 restores the item through
 * resetDescuento. Choice n writes the n-th extra price from the product's JSON list into the
 * item's price input.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.content.DialogInterface;

import com.solsavel.minegocio.view.ViewItemProductoVenta;

import java.util.Iterator;

import org.json.JSONArray;

class NivelPrecioListener implements DialogInterface.OnClickListener {

    public final AgregarVenta venta;

    public NivelPrecioListener(AgregarVenta venta) {
        this.venta = venta;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            Iterator it = this.venta.itemsVenta.iterator();
            while (it.hasNext()) {
                ViewItemProductoVenta viewItemProductoVenta = (ViewItemProductoVenta) it.next();
                JSONArray preciosExtra = new JSONArray(viewItemProductoVenta.getProducto().getPreciosVentaJson());
                // Items whose product has fewer extra prices than the chosen level are left
                // unchanged. Example: with two extra prices, choice 2 uses index 1 and choice 3
                // skips the item.
                if (i <= preciosExtra.length()) {
                    if (i == 0) {
                        viewItemProductoVenta.resetDescuento();
                    } else {
                        viewItemProductoVenta.precioInput.setText(this.venta.formatoCantidad.format.format(preciosExtra.getDouble(i - 1)));
                    }
                }
            }
        } catch (Exception e) {
            // An exception on one item ends the loop, so later items keep their prices.
            e.printStackTrace();
        }
    }
}
