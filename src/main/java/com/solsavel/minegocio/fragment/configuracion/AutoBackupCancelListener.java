/*
 * Handles the negative button of the auto-backup dialog. Unchecking the box re-enters
 * Backup.onCheckedChanged with false, which stores false and cancels the alarm.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.content.DialogInterface;
import android.widget.CompoundButton;

class AutoBackupCancelListener implements DialogInterface.OnClickListener {

    public final CompoundButton checkBox;

    public AutoBackupCancelListener(CompoundButton checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.checkBox.setChecked(false);
    }
}
