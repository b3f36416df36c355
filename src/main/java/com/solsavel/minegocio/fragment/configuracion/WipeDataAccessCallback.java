/*
 * Second step before the full data wipe. A granted access result only opens a confirm dialog. A
 * denial ends with a short toast and changes nothing.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.AccesoModal;
import com.solsavel.minegocio.util.Mensaje;

/**
 * Access result for the full data wipe. Granted still shows the confirmation before
 * WipeDataConfirmCallback runs.
 */
class WipeDataAccessCallback implements AccesoModal.SetValidarAcceso {
    public final Configuracion fragment;

    public WipeDataAccessCallback(Configuracion fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onValidarAcceso(boolean acceso) {
        if (acceso) {
            // The callback is passed on instead of wiping here, so the wipe waits for the user's
            // explicit accept in the confirm dialog.
            Mensaje.showConfirm(fragment.getActivity(), R.string.borrar_datos, R.string.confirmar_borrar_datos, new WipeDataConfirmCallback(fragment));
        } else {
            Toast.makeText(fragment.getActivity(), R.string.acceso_denegado, Toast.LENGTH_SHORT).show();
        }
    }
}
