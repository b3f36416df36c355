/*
 * Handles the positive button of the auto-backup dialog that Backup.onCheckedChanged shows. It
 * stores the checked value under recordatorio_backup in the config preferences, registers a
 * repeating broadcast to ReceptorBackup, and starts an immediate backup through the fragment's
 * AsyncThread.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.solsavel.minegocio.fragment.agenda.ReceptorBackup;

class AutoBackupAcceptListener implements DialogInterface.OnClickListener {

    public final Backup backup;
    public final boolean isChecked;

    public AutoBackupAcceptListener(Backup backup, boolean isChecked) {
        this.backup = backup;
        this.isChecked = isChecked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = this.backup.getActivity().getSharedPreferences("config", 0).edit();
        String key = "recordatorio_backup";
        boolean checked = this.isChecked;
        editor.putBoolean(key, checked).apply();
        Intent alarmIntent = new Intent(this.backup.getActivity(), ReceptorBackup.class);
        // Uses the same receiver class and request code 0 as the PendingIntent in
        // Backup.onCheckedChanged, so unchecking the box cancels this alarm.
        PendingIntent broadcast = PendingIntent.getBroadcast(this.backup.getActivity(), 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) this.backup.getActivity().getSystemService(Context.ALARM_SERVICE);
        int type = 2;
        // 86,400,000 ms is 24 hours, and the first run comes one interval from now.
        // setInexactRepeating lets the system shift each run.
        long interval = 86400000L;
        long trigger = SystemClock.elapsedRealtime() + interval;
        alarm.setInexactRepeating(type, trigger, interval, broadcast);
        // Action 42 builds backup.mn and then opens the share dialog.
        Backup.AsyncThread task = this.backup.new AsyncThread(42);
        task.execute(new Void[0]);
    }
}
