package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.util.Mensaje;

/**
 * Saves the quotation once the message is done.
 */
class AddCotizacion$6 implements Mensaje.TaskPostMsj {
    public final AddCotizacion owner;

    public AddCotizacion$6(AddCotizacion owner) {
        this.owner = owner;
    }

    @Override
    public final void postMsj() {
        owner.guardarCotizacion();
    }
}
