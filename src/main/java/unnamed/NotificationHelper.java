/*
 * Static helpers: one builds a default-importance notification channel with the BACKUP_LOCAL id,
 * and the other formats a date-time as an ISO date.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public abstract class NotificationHelper {
    public static NotificationChannel createBackupChannel() {
        return new NotificationChannel("com.solsavel.minegocio.BACKUP_LOCAL", "BACKUP LOCAL CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static String formatIsoDate(LocalDateTime dateTime) {
        // ISO_LOCAL_DATE keeps only year, month and day as yyyy-MM-dd, and the time part is
        // dropped.
        return dateTime.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }
}
