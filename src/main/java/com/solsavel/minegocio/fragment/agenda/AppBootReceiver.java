/*
 * After a device boot, re-registers the alarms that AlarmManager does not keep across a restart.
 * Both the standard boot action and the quickboot action are handled. It first schedules a
 * ReceptorAlarma broadcast for each future entry in the legacy agenda file. It then schedules one
 * for each Evento returned by a mode-2 query filtered on the current date-time. Last, if backup
 * reminders are enabled, it sets a roughly daily ReceptorBackup alarm.
 */
package com.solsavel.minegocio.fragment.agenda;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.Fichero;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AppBootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("traza", "reboot:hecho");
        Log.d("traza", "reboot:" + intent.getAction());

        if (intent.getAction() != null) {
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ||
                    intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON")) {

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    // Its output is both the fecha extra and the request code: month 03, day 07,
                    // hour 14 give "030714", parsed as 30714, so two entries in the same hour
                    // share one PendingIntent, the later one updating it.
                    SimpleDateFormat monthDP = new SimpleDateFormat("MMddHH", Locale.US);

                    ArrayList<String> agendaEventos = Fichero.readAgenda(context);
                    Calendar now = Calendar.getInstance();
                    try{
                        for(String item: agendaEventos){
                            JSONObject jsonItem = new JSONObject(item);
                            // Minutes are fixed at 0, so each legacy alarm fires at the start of
                            // its hour.
                            Calendar eventoFecha = new GregorianCalendar(jsonItem.getInt("anio"), jsonItem.getInt("mes"), jsonItem.getInt("dia"), jsonItem.getInt("hora"), 0);

                            // Entries at or before now are skipped, so no alarm fires immediately
                            // after boot for them.
                            if(eventoFecha.after(now)){
                                Intent alarmIntent = new Intent(context, ReceptorAlarma.class);
                                alarmIntent.putExtra("titulo", jsonItem.getString("titulo"));
                                alarmIntent.putExtra("fecha", monthDP.format(eventoFecha.getTime()));

                                PendingIntent sender = PendingIntent.getBroadcast(context, Integer.parseInt(monthDP.format(eventoFecha.getTime())), alarmIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,eventoFecha.getTimeInMillis(),sender);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    FechaHoraFormato dateTimeFormat = new FechaHoraFormato();
                    ContentValues filter = new ContentValues();
                    filter.put("fecha", dateTimeFormat.formatDateTime(Calendar.getInstance()));
                    // Each returned event is scheduled at its own parsed fecha; a null or empty
                    // result schedules nothing.
                    List<Evento> eventos = Evento.findEventos(context, 2, filter);
                    if(eventos != null && eventos.size() > 0){
                        Log.d("traza","num eventos:" + eventos.size());
                        for (Evento evento : eventos) {
                            Intent alarmIntent = new Intent(context, ReceptorAlarma.class);
                            alarmIntent.putExtra("titulo", evento.getDescripcion());

                            Calendar date = Calendar.getInstance();
                            date.setTime(dateTimeFormat.parseDateTime(evento.getFecha()));

                            // The event id, cast to int, is the request code, giving each event
                            // its own PendingIntent; FLAG_CANCEL_CURRENT replaces any one already
                            // registered under that id.
                            PendingIntent sender = PendingIntent
                                    .getBroadcast(context, (int)evento.getId(), alarmIntent,
                                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            // Caught per event, so one failed registration does not stop the rest.
                            try {
                                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), sender);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    //agregar alarm de backup si esta configurado
                    if(AppConfig.getRecordatorioBackup(context)){
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent;
                        // the first trigger is one day after boot, then about daily, inexact so
                        // the system can batch it.
                        Intent backupIntent = new Intent(context, ReceptorBackup.class);
                        PendingIntent sender = PendingIntent.getBroadcast(context, 0, backupIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);



                        try {
                            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY,
                                    AlarmManager.INTERVAL_DAY, sender);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

        }

    }

}
