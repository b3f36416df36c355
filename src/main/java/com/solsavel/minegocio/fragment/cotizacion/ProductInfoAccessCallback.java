/*
 * Handles the result of an access check made before product details are shown. Granted access
 * opens the info for the product given at construction, and denied access shows a short toast.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.R;

class ProductInfoAccessCallback implements com.solsavel.minegocio.modal.AccesoModal.SetValidarAcceso {
    
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion;
    
    public final com.solsavel.minegocio.modelo.Producto producto;
    
    public ProductInfoAccessCallback(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion, com.solsavel.minegocio.modelo.Producto producto)     {
        this.cotizacion = cotizacion;
        this.producto = producto;
    }
    
    @java.lang.Override
    public final void onValidarAcceso(boolean acceso) {
        // Focus moves to focusView first, whatever the outcome.
        cotizacion.focusView.requestFocus();
        if (acceso) {
            cotizacion.showInfoProducto(producto);
        } else {
            android.widget.Toast.makeText(cotizacion.getActivity(), R.string.acceso_denegado, android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
