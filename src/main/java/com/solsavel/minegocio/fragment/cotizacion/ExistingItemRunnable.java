/*
 * Brings an item row's quantity field into focus and view, raises its quantity by one when either
 * quantity flag is on, and then hands the row to the optional OnPostAddItem callback. The steps
 * run in that order, so the callback always sees the quantity after any increment. For example,
 * ImportQuantityCallback adds its imported amount on top of the new value.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.R;

class ExistingItemRunnable implements java.lang.Runnable {
    
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion;
    
    public final com.solsavel.minegocio.view.ViewItemProductoVenta itemVista;
    
    public final com.solsavel.minegocio.modelo.Producto producto;
    
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion.OnPostAddItem callback;
    
    public ExistingItemRunnable(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion, com.solsavel.minegocio.view.ViewItemProductoVenta itemVista, com.solsavel.minegocio.modelo.Producto producto, com.solsavel.minegocio.fragment.cotizacion.AddCotizacion.OnPostAddItem callback)     {
        this.cotizacion = cotizacion;
        this.itemVista = itemVista;
        this.producto = producto;
        this.callback = callback;
    }
    
    @java.lang.Override
    public final void run() {
        // focusAux and cantidadAux are the same cantidadInput view: one is typed as a View for
        // focusing, the other as an EditText for reading and writing its text.
        android.view.View focusAux = itemVista.cantidadInput;
        android.widget.EditText cantidadAux = itemVista.cantidadInput;
        focusAux.requestFocus();
        // The scroll target is the current scroll position minus mediumMargin, clamped at 0 by the
        // check below. For example, scrollY 10 with a 16-pixel margin gives -6, which becomes 0.
        int y = cotizacion.scrollView.getScrollY() - (int) cotizacion.getResources().getDimension(R.dimen.mediumMargin);
        int endY = y;
        if (endY < 0) {
            endY = 0;
        }
        cotizacion.scrollView.scrollTo(cotizacion.scrollView.getScrollX(), endY);
        // The quantity rises by one only when ventaCantidadDefault or preciosConIva is set, e.g.
        // "2" becomes 3.
        if (cotizacion.ventaCantidadDefault || cotizacion.preciosConIva) {
            float cantidad;
            try {
                cantidad = java.lang.Float.parseFloat(cantidadAux.getText().toString()) + 1;
                cantidadAux.setText(cotizacion.formatoCantidad.format.format(cantidad));
                if (cotizacion.lectorModal.isShowing()) {
                    android.util.Log.d("traza", "lector showing");
                    // The open reader modal echoes the product key and the new quantity.
                    cotizacion.lectorModal.setStatus(producto.getKey() + "\n#" + cotizacion.formatoPrecio.format.format(cantidad), false);
                }
            } catch (java.lang.Exception e) {
                // Unparseable quantity text is replaced with "1".
                cantidadAux.setText("1");
            }
        }
        // callback may be null. When it is set, it runs after the increment and the modal update.
        if (callback != null) {
            callback.setOnPostAddItem(itemVista);
        }
    }
}
