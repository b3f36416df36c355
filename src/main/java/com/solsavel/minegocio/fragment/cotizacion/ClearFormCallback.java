/*
 * Mensaje.TaskPostMsj callback whose postMsj calls clearForm on the owning AddCotizacion and holds
 * no other state.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.util.Mensaje;

class ClearFormCallback implements Mensaje.TaskPostMsj {
    public final AddCotizacion owner;

    public ClearFormCallback(AddCotizacion owner) {
        this.owner = owner;
    }

    @Override
    public final void postMsj() {
        owner.clearForm();
    }
}
