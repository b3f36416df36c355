/*
 * Runs once the user confirms deleting sales history for the chosen date. It starts a new
 * ThreadDeleteVentas bound to the same fragment, passing that yyyy-MM-dd string.
 */
package com.solsavel.minegocio.fragment.configuracion;

import com.solsavel.minegocio.util.Mensaje;

class DeleteVentasConfirmCallback implements Mensaje.TaskPostMsj {
    public final String date;
    public final DeleteVentasDateListener owner;

    public DeleteVentasConfirmCallback(DeleteVentasDateListener owner, String date) {
        super();
        this.owner = owner;
        this.date = date;
    }

    @Override
    public void postMsj() {
        Configuracion.ThreadDeleteVentas task = owner.fragment.new ThreadDeleteVentas();
        task.execute(date);
    }
}
