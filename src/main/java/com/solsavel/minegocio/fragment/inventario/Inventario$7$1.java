package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.util.Mensaje;

class Inventario$7$1 implements Mensaje.TaskPostMsj {
    public final Inventario$7 dialogListener;

    public Inventario$7$1(Inventario$7 dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public final void postMsj() {
        // Starts HiloAlterno with argument 1 once the message's task callback fires.
        this.dialogListener.inventario.new HiloAlterno(1).execute();
    }
}
