/*
 * Holds static helpers for the backup notification channel and for starting a foreground service.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public abstract class NotificationHelper2 {
    public static NotificationChannel createBackupChannel() {
        // This channel needs API 26 or later.
        return new NotificationChannel("com.solsavel.minegocio.BACKUP", "BACKUP CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void makeLockscreenPublic(NotificationChannel notificationChannel) {
        // Public visibility lets the notification's full content show on the lock screen.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static void startForegroundService(Context context, Intent intent) {
        // Needs API 26 or later, and Android requires the started service to call startForeground
        // shortly after this call.
        context.startForegroundService(intent);
    }
}
