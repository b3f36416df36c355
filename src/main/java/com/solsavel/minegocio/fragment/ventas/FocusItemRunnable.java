/*
 * Focuses the quantity input of the given sale item view, then calls the optional OnPostAddItem
 * callback; a null callback is skipped.
 */
package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.view.ViewItemProductoVenta;

class FocusItemRunnable implements Runnable {
    public final ViewItemProductoVenta vista;
    public final AgregarVenta.OnPostAddItem callback;

    public FocusItemRunnable(ViewItemProductoVenta vista, AgregarVenta.OnPostAddItem callback) {
        this.vista = vista;
        this.callback = callback;
    }

    @Override
    public final void run() {
        vista.cantidadInput.requestFocus();
        if (callback != null) callback.setOnPostAddItem();
    }
}
