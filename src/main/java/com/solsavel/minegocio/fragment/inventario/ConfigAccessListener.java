/*
 * Acts on the result of the access check: a valid check opens the configuration modal with an
 * InventarioOptionListener in mode 0, and a failed one shows a short access-denied toast.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.AccesoModal;

class ConfigAccessListener implements AccesoModal.SetValidarAcceso {
    public final Inventario inventario;

    public ConfigAccessListener(Inventario inventario) {
        this.inventario = inventario;
    }

    @Override
    public final void onValidarAcceso(boolean valido) {
        Inventario inventario = this.inventario;
        if (valido) {
            inventario.configuracionModal.showFor(new InventarioOptionListener(inventario, 0));
        } else {
            Toast.makeText(inventario.getActivity(), R.string.acceso_denegado, Toast.LENGTH_SHORT).show();
        }
    }
}
