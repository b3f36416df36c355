package com.solsavel.minegocio.fragment.ventas;

import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.AccesoModal;
import com.solsavel.minegocio.modelo.Producto;

/**
 * Handles the result of the access-key check before showing product details.
 */
class InfoProductoAccessListener implements AccesoModal.SetValidarAcceso {

    public final Producto val$producto;
    public final AgregarVenta this$0;

    public InfoProductoAccessListener(AgregarVenta this$0, Producto val$producto) {
        this.this$0 = this$0;
        this.val$producto = val$producto;
    }

    @Override
    public void onValidarAcceso(boolean isClave) {
        // Focus moves to the anchor whether or not the key was correct.
        this.this$0.focusAnchor.requestFocus();
        if (isClave) {
            this.this$0.mostrarInfoProducto(this.val$producto);
        } else {
            Toast.makeText(this.this$0.getActivity(), R.string.error_clave_proteccion, Toast.LENGTH_SHORT).show();
        }
    }
}
