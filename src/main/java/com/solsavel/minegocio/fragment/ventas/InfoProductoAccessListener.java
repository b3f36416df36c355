/*
 * Shows product details only after the access modal reports a valid key; otherwise shows an error
 * toast.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.AccesoModal;
import com.solsavel.minegocio.modelo.Producto;

class InfoProductoAccessListener implements AccesoModal.SetValidarAcceso {

    public final Producto producto;
    public final AgregarVenta venta;

    public InfoProductoAccessListener(AgregarVenta venta, Producto producto) {
        this.venta = venta;
        this.producto = producto;
    }

    @Override
    public void onValidarAcceso(boolean isClave) {
        // Focus moves to the anchor view first in both outcomes, taking it away from the modal's
        // input.
        this.venta.focusAnchor.requestFocus();
        if (isClave) {
            this.venta.mostrarInfoProducto(this.producto);
        } else {
            Toast.makeText(this.venta.getActivity(), R.string.error_clave_proteccion, Toast.LENGTH_SHORT).show();
        }
    }
}
