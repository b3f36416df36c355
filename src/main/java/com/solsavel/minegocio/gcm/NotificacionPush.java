/*
 * Receives Firebase messages for the app. onNewToken saves each non-null token under token_gcm in
 * the private "config" preferences. onMessageReceived dispatches on the integer status field of
 * the data payload. Status 1 may show an update notification, status 3 only logs, and status 5
 * stores one of two fixed values through SystemConfig, sets a runtime flag and reports the result
 * through ManagerNetwork. Every exception in either callback is caught and printed, so a malformed
 * message never escapes the service.
 */
package com.solsavel.minegocio.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.ManagerNetwork;
import com.solsavel.minegocio.util.SystemConfig;

import java.util.Map;

import unnamed.AndroidCompatHelper;

public class NotificacionPush extends FirebaseMessagingService {


    @Override
    public void onNewToken(String refreshedToken) {
        try {
            if (refreshedToken != null) {
                Log.d("traza", "token reg");
                // apply() writes the token asynchronously without blocking the callback.
                getSharedPreferences("config", MODE_PRIVATE)
                        .edit().putString("token_gcm", refreshedToken).apply();
            } else {
                Log.d("traza", "token reg: null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.d("traza received:", "" + remoteMessage.getFrom());
            // Messages without a data map are only logged.
            if (remoteMessage.getData().size() > 0) {

                Map<String, String> data = remoteMessage.getData();

                // A missing or non-numeric status throws NumberFormatException, which the outer
                // catch absorbs; statuses with no case are ignored.
                int status = Integer.parseInt(data.get("status"));
                switch (status) {
                    case 1:{
                        int newVersion = Integer.parseInt(data.get("new_version"));
                        // Only a new_version above 57 shows the notification; for example 58 shows
                        // it and 57 does not.
                        if (57 < newVersion) {
                            showUpdateNotification();
                        }
                        break;
                    }
                    case 3:{
                        Log.d("traza", data.get("status"));
                        Log.d("traza", data.get("body"));
                        break;
                    }
                    case 5:{
                        // Here body must be an integer. A value of 2 picks the first value and
                        // sets the flag to false; any other number picks the second value and sets
                        // the flag to true.
                        int typeDesicion = Integer.parseInt(data.get("body"));
                        if (typeDesicion == 2) {
                            SystemConfig.saveSystemValues(this, "8f3e2d1cOb9a8f7e6d5c4b1adb7f90e1c2a34b589d0e1a2f");
                            SystemConfig.setRuntimeFlag(this, false);
                        } else {
                            SystemConfig.saveSystemValues(this, "8f3e2d1c0b9a8f7e6d5c4bladb7f90e1c2a34b589d0e1a2f");
                            SystemConfig.setRuntimeFlag(this, true);
                        }
                        // A missing token is sent as the literal text "null".
                        String token = AppConfig.getTokenGcm(this);
                        if (token == null)
                            token = "null";
                        // The status text sent mirrors the branch taken above.
                        String status2 = typeDesicion==2?"ok-checkApp-5 -> V1":"fail-checkApp-6 -> V1";
                        // Both identifiers come from the current time in milliseconds, told apart
                        // only by their prefixes.
                        ManagerNetwork.registerPurchase(this
                                , "PUSH:" + System.currentTimeMillis()
                                , "PUSH TOK:" + System.currentTimeMillis()
                                , token
                                , status2);
                        Log.d("traza", "update");
                        break;
                    }
                }
            } else {
                Log.d("traza", "sin datos");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showUpdateNotification() {
        // The market URI opens the store listing for this app's own package.
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses and refreshes the same PendingIntent on
        // every call. FLAG_ONE_SHOT allows it to be sent only once. FLAG_IMMUTABLE declares its
        // mutability, which Android 12 and later require.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, myAppLinkToMarket,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "com.solsavel.minegocio.AGENDA")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.mipmap.logo_material))
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.new_update))
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true)
                        .setContentText(getString(R.string.new_update))
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (API 26), so on those versions the
        // channel is created before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(AndroidCompatHelper.createAgendaChannel());
        }
        Notification notification = notificationBuilder.build();

        // The fixed id 1347 makes a later update notification replace the earlier one instead of
        // stacking.
        notificationManager.notify(1347 /* ID of notification */, notification);
    }

}
