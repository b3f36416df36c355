/*
 * After the user acknowledges the Documents folder path, runs the stored task code in Thread with
 * a null Uri, so tasks 21 and 41 read their fixed files there.
 */
package com.solsavel.minegocio.fragment.configuracion;

import com.solsavel.minegocio.util.Mensaje;

class DocumentsFolderCallback implements Mensaje.TaskPostMsj {
    public final int position;
    public final Configuracion fragment;

    public DocumentsFolderCallback(Configuracion fragment, int option) {
        super();
        this.fragment = fragment;
        position = option;
    }

    @Override
    public void postMsj() {
        fragment.new Thread(null).execute(position);
    }
}
