/*
 * Answers the back-up-first question that Backup.onActivityResult asks for a picked file. OK runs
 * action 44, backing up and then restoring, and cancel runs action 41, restoring without a backup.
 * Both use the picked URI.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.content.Intent;
import android.net.Uri;

import com.solsavel.minegocio.util.Mensaje;

class RestoreChoiceCallback implements Mensaje.BiTaskPostMsj {

    public final Backup backup;
    public final Intent data;

    public RestoreChoiceCallback(Backup backup, Intent data) {
        this.backup = backup;
        this.data = data;
    }

    @Override
    public void postMsjCancel() {
        Uri uri = this.data.getData();
        Backup.AsyncThread task = this.backup.new AsyncThread(41, uri);
        task.execute(new Void[0]);
    }

    @Override
    public void postMsjOK() {
        Uri uri = this.data.getData();
        Backup.AsyncThread task = this.backup.new AsyncThread(44, uri);
        task.execute(new Void[0]);
    }
}
