/*
 * Focuses the quantity input of the item at posicion and scrolls the form up by one
 * item_altura_mejor height. The callback, if any, runs once scrolling is done.
 */
package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

class ScrollToItemRunnable implements Runnable {
    public final AgregarVenta venta;
    public final int posicion;
    public final AgregarVenta.OnPostAddItem callback;

    public ScrollToItemRunnable(AgregarVenta venta, int posicion, AgregarVenta.OnPostAddItem callback) {
        this.venta = venta;
        this.posicion = posicion;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ((ViewItemProductoVenta) venta.itemsVenta.get(posicion)).cantidadInput.requestFocus();
        // Scrolling happens after the focus request, so the final position is this offset rather
        // than where focusing left it; example: scrollY 100 minus a height of 150 gives 0.
        int y = venta.scrollVenta.getScrollY() -
                (int) venta.getResources().getDimension(R.dimen.item_altura_mejor);
        y = y < 0 ? 0 : y;
        venta.scrollVenta.scrollTo(venta.scrollVenta.getScrollX(), y);
        if (callback != null) callback.setOnPostAddItem();
    }
}
