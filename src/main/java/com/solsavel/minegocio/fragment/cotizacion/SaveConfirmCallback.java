/*
 * Mensaje.TaskPostMsj callback whose postMsj calls guardarCotizacion on the owning AddCotizacion;
 * it holds no state besides that reference.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.util.Mensaje;

class SaveConfirmCallback implements Mensaje.TaskPostMsj {
    public final AddCotizacion owner;

    public SaveConfirmCallback(AddCotizacion owner) {
        this.owner = owner;
    }

    @Override
    public final void postMsj() {
        owner.guardarCotizacion();
    }
}
