package com.solsavel.minegocio.fragment.configuracion;

import android.content.DialogInterface;
import android.content.Intent;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

/**
 * Handles the backup-folder options. 0 opens the folder picker answered under request code 1111, and
 * any other index asks before forgetting the folder, so backups stay in the local file only.
 */
class RestoreOptionListener implements DialogInterface.OnClickListener {

    public final Backup backup;

    public RestoreOptionListener(Backup backup) {
        this.backup = backup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            Intent treeIntent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            this.backup.startActivityForResult(treeIntent, 1111);
        } else {
            Mensaje.showConfirm(this.backup.getActivity(), null, R.string.confirmar_seleccion_archivo, new PostMsjSwitch(0, this));
        }
    }
}
