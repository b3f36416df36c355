package unnamed;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;

public abstract class NotificationHelper2 {
    public static NotificationChannel createBackupChannel() {
        // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT, and this channel needs API 26 or
        // later.
        return new NotificationChannel("com.solsavel.minegocio.BACKUP", "BACKUP CHANNEL", 3);
    }

    public static void makeLockscreenPublic(NotificationChannel notificationChannel) {
        // 1 is Notification.VISIBILITY_PUBLIC.
        notificationChannel.setLockscreenVisibility(1);
    }

    /**
     * Context.startForegroundService needs API 26 or later.
     */
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
