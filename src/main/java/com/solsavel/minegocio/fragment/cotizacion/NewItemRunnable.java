/*
 * Prepares a newly added item row. It focuses the row's quantity field, sets the quantity to 1
 * when ventaCantidadDefault or preciosConIva is on, and shows that on the reader modal if it is
 * open. Finally it passes the row to the optional OnPostAddItem callback.
 */
package com.solsavel.minegocio.fragment.cotizacion;

class NewItemRunnable implements java.lang.Runnable {
    
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion;
    
    public final com.solsavel.minegocio.view.ViewItemProductoVenta itemVista;
    
    public final com.solsavel.minegocio.modelo.Producto producto;
    
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion.OnPostAddItem callback;
    
    public NewItemRunnable(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion, com.solsavel.minegocio.view.ViewItemProductoVenta itemVista, com.solsavel.minegocio.modelo.Producto producto, com.solsavel.minegocio.fragment.cotizacion.AddCotizacion.OnPostAddItem callback)     {
        this.cotizacion = cotizacion;
        this.itemVista = itemVista;
        this.producto = producto;
        this.callback = callback;
    }
    
    @java.lang.Override
    public final void run() {
        android.widget.EditText cantidadAux = itemVista.cantidadInput;
        cantidadAux.requestFocus();
        // Here the quantity is set to "1" rather than incremented. With both flags off, the field
        // keeps whatever text it had.
        if (cotizacion.ventaCantidadDefault || cotizacion.preciosConIva) {
            cantidadAux.setText("1");
            if (cotizacion.lectorModal.isShowing()) {
                android.util.Log.d("traza", "lector showing");
                // The reader modal shows the key with quantity 1.
                cotizacion.lectorModal.setStatus(producto.getKey() + "\n#" + cotizacion.formatoPrecio.format.format(1.0), false);
            }
        }
        // The callback runs after the quantity is set. If it is an ImportQuantityCallback with 3,
        // the row shows 1 plus 3, which is 4.
        if (callback != null) {
            callback.setOnPostAddItem(itemVista);
        }
    }
}
