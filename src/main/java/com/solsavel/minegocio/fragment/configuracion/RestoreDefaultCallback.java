/*
 * On confirm, restores through action 41 with no URI, so the local backup.mn in the external
 * Documents folder is used.
 */
package com.solsavel.minegocio.fragment.configuracion;

import com.solsavel.minegocio.util.Mensaje;

class RestoreDefaultCallback implements Mensaje.TaskPostMsj {

    public final Backup backup;

    public RestoreDefaultCallback(Backup backup) {
        this.backup = backup;
    }

    @Override
    public void postMsj() {
        Backup.AsyncThread task = this.backup.new AsyncThread(41);
        task.execute(new Void[0]);
    }
}
