/*
 * Posts a fixed reminder notification, using the msg_reminder_maketoday text, whenever the backup
 * broadcast arrives; the intent's contents are not read. Tapping the notification opens Main with
 * launch extra 15. No pending list is kept, unlike ReceptorAlarma. Its id, 131333, differs from
 * the agenda reminder's, so the two notifications do not replace each other.
 */
package com.solsavel.minegocio.fragment.agenda;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.ToolsImage;

import unnamed.NotificationHelper2;

public class ReceptorBackup extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String NEGOCIO = AppConfig.getNegocio(context);
        // TextUtils.isEmpty treats both null and an empty business name as missing, and the app
        // name is used instead.
        String negocio = TextUtils.isEmpty(NEGOCIO) ? context.getString(R.string.app_name) : NEGOCIO;
        String message = context.getString(R.string.msg_reminder_maketoday);
        // return if notification manager is not available
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager == null) {
            return;
        }
        Intent contentIntent = new Intent(context, Main.class);
        contentIntent.putExtra("launch", 15);
        // FLAG_ACTIVITY_CLEAR_TOP si ya se creó el main, se cerrara esta y se ira a pantalla principal.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // No FLAG_ONE_SHOT is set here, so the same tap intent can be sent more than once.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The channel is created only on API 26 and later, and the builder below must use the id
        // of this backup channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = NotificationHelper2.createBackupChannel();
            NotificationHelper2.makeLockscreenPublic(mChannel);
            notificationManager.createNotificationChannel(mChannel);
        }
        Bitmap logo = ToolsImage.loadImage(context, "logo", "logo");
        // The stored logo is used as the large icon when present; otherwise the launcher icon is
        // decoded.
        Bitmap iconoGrande = logo != null ? logo : BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder nueva = new NotificationCompat.Builder(context, "com.solsavel.minegocio.BACKUP")
                .setSmallIcon(R.mipmap.icon_backup)
                .setLargeIcon(iconoGrande)
                .setContentTitle(negocio)
                .setAutoCancel(true)
                .setContentText(message)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(contentPendingIntent);
        // A fixed id means each new backup reminder replaces the previous one.
        notificationManager.notify(131333, nueva.build());
    }

}
