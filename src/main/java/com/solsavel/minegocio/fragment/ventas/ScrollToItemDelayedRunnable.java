/*
 * Brings an existing sale item back into view. It takes the item at posicion in itemsVenta,
 * focuses its quantity input, and scrolls the form up by one item height. Then it notifies the
 * optional callback.
 */
package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

class ScrollToItemDelayedRunnable implements Runnable {
    public final AgregarVenta venta;
    public final int posicion;
    public final AgregarVenta.OnPostAddItem callback;

    public ScrollToItemDelayedRunnable(AgregarVenta venta, int posicion, AgregarVenta.OnPostAddItem callback) {
        this.venta = venta;
        this.posicion = posicion;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // posicion must be a valid index into itemsVenta, which holds the item views in the order
        // they were added.
        ViewItemProductoVenta itemVenta = (ViewItemProductoVenta) venta.itemsVenta.get(posicion);
        itemVenta.cantidadInput.requestFocus();

        // Example: with scrollY 300 and an item_altura_mejor of 120, the form scrolls to 180; with
        // scrollY 50 the result is -70 and is clamped to 0.
        int y = venta.scrollVenta.getScrollY() -
                (int) venta.getResources().getDimension(R.dimen.item_altura_mejor);
        y = y < 0 ? 0 : y;
        // The horizontal scroll is kept as it is; only the vertical position changes.
        venta.scrollVenta.scrollTo(venta.scrollVenta.getScrollX(), y);
        if (callback != null) callback.setOnPostAddItem();
    }
}
