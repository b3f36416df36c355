/*
 * Builds and posts the agenda reminder notification when the alarm broadcast arrives; tapping it
 * opens Main with launch extra 13. The titles of reminders not yet seen are kept as a string set
 * in the "notificacion_agenda" preferences. Repeated alarms therefore update one notification, id
 * 1313, into an inbox list with a count. Notificaciones.onResume clears that set and cancels the
 * notification.
 */
package com.solsavel.minegocio.fragment.agenda;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.ToolsImage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.NotificationHelper2;
import unnamed.ViewHelper;
import unnamed.AndroidCompatHelper;

public class ReceptorAlarma extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent contentIntent = new Intent(context, Main.class);
        contentIntent.putExtra("launch", 13);
        // FLAG_ACTIVITY_CLEAR_TOP si ya se creó el main, se cerrara esta y se ira a pantalla principal.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets the tap intent fire once. FLAG_IMMUTABLE satisfies the mutability
        // flag that newer Android versions require.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String titulo = intent.getStringExtra("titulo");
        final String NEGOCIO = AppConfig.getNegocio(context);
        // An empty business name falls back to the app name as the notification title.
        String negocio = (NEGOCIO.equals("") ? context.getString(R.string.app_name) : NEGOCIO);
        // return if notification manager is not available
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager == null) {
            return;
        }
        // Channels exist only from API 26. The builder's channel id must name the channel created
        // here, or the notification is not shown on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = AndroidCompatHelper.createAgendaChannel();
            NotificationHelper2.makeLockscreenPublic(mChannel);
            notificationManager.createNotificationChannel(mChannel);
        }
        // A stored logo image is preferred as the large icon; without one, the launcher icon is
        // used.
        Bitmap logo = ToolsImage.loadImage(context, "logo", "logo");
        Bitmap iconoGrande = logo != null ? logo : BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder nueva = new NotificationCompat.Builder(context, "com.solsavel.minegocio.AGENDA")
                .setSmallIcon(R.mipmap.icon_agenda)
                .setLargeIcon(iconoGrande)
                .setContentTitle(negocio)
                .setAutoCancel(true)
                .setContentText(titulo != null && !titulo.equals("") ? titulo : context.getString(R.string.ev_recordat_def))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(contentPendingIntent);
        // A null set means no reminder is still pending, so this alarm gets a plain notification
        // with its own title.
        SharedPreferences preferenciasN = context.getSharedPreferences("notificacion_agenda",Context.MODE_PRIVATE);
        Set<String> pendientes_old = preferenciasN.getStringSet("pendientes",null);
        if (pendientes_old != null) {
            // The new title is placed first, followed by the older titles in the set's iteration
            // order. For example, two pending titles plus this one give three inbox lines and the
            // text "<ev_recordatorios>: 3".
            ArrayList<String> pendientes = new ArrayList<>(pendientes_old);
            pendientes.add(0,titulo);
            // Lista de recordatorios pendientes
            NotificationCompat.InboxStyle pendientesStyle = new NotificationCompat.InboxStyle();
            String info = ViewHelper.concat3(context.getString(R.string.ev_recordatorios), ": ", String.valueOf(pendientes.size()));
            pendientesStyle.setBigContentTitle(info);
            // With several reminders, the collapsed text shows the count instead of a single
            // title.
            nueva.setContentText(info);
            for (String pendiente : pendientes) {
                pendientesStyle.addLine(pendiente);
            }
            // Storing the list as a HashSet drops repeated titles, so a title that arrives twice
            // counts once on the next alarm.
            HashSet<String> pendientesNew = new HashSet<>(pendientes);
            AppConfig.setPendientes(context, pendientesNew);
            nueva.setStyle(pendientesStyle);
        } else {
            HashSet<String> pendientesNew = new HashSet<>();
            pendientesNew.add(titulo);
            AppConfig.setPendientes(context, pendientesNew);
        }
        // Reusing id 1313 replaces the previous reminder notification instead of adding another
        // one.
        notificationManager.notify(1313, nueva.build());
    }

}
