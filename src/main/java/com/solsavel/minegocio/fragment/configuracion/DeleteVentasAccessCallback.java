/*
 * Receives the answer of the access modal shown before sales history is deleted. Granted access
 * opens the fragment's date picker. A denial shows only an access-denied toast, and nothing is
 * deleted.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.AccesoModal;

class DeleteVentasAccessCallback implements AccesoModal.SetValidarAcceso {
    public final Configuracion fragment;

    public DeleteVentasAccessCallback(Configuracion fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onValidarAcceso(boolean acceso) {
        if (acceso) {
            fragment.showDatePicker();
        } else {
            Toast.makeText(fragment.getActivity(), R.string.acceso_denegado, Toast.LENGTH_SHORT).show();
        }
    }
}
