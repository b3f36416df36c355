package com.solsavel.minegocio.fragment.configuracion;

import com.solsavel.minegocio.util.Mensaje;

class Configuracion$9 implements Mensaje.TaskPostMsj {
    public final int position;
    public final Configuracion fragment;

    public Configuracion$9(Configuracion fragment, int option) {
        super();
        this.fragment = fragment;
        position = option;
    }

    @Override
    public void postMsj() {
        // A null Uri makes the task read its fixed-name file from the Documents folder shown in
        // the message.
        fragment.new Thread(null).execute(position);
    }
}
