/*
 * Gives keyboard focus to a sale item's quantity input and then, if a callback was given, tells it
 * that the item has been added.
 */
package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.view.ViewItemProductoVenta;

class FocusItemDelayedRunnable implements Runnable {
    public final ViewItemProductoVenta vista;
    public final AgregarVenta.OnPostAddItem callback;

    public FocusItemDelayedRunnable(ViewItemProductoVenta vista, AgregarVenta.OnPostAddItem callback) {
        this.vista = vista;
        this.callback = callback;
    }

    @Override
    public final void run() {
        vista.cantidadInput.requestFocus();
        // The callback runs after the focus request, so it can rely on the quantity input being
        // focused.
        if (callback != null) callback.setOnPostAddItem();
    }
}
