/*
 * Gathers static one-line wrappers around Android and Java APIs for paths, receiver registration,
 * autofill, notification channels, job constraints, font variation and audio focus. Each method
 * forwards its arguments to a single call. Fixed values are filled in for the channel importance,
 * the billing permission and some receiver flags.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.text.TextPaint;

import android.view.View;
import com.google.android.material.textfield.TextInputLayout;

import java.nio.file.Path;
import java.nio.file.Paths;

public abstract class AndroidCompatHelper {
    /**
     * The result is a relative path made of ".." followed by the given elements; with an empty
     * array it is just "..".
     */
    public static Path parentPath(String[] paths) {
        return Paths.get("..", paths);
    }

    /**
     * With an empty first element, Paths.get joins only the given elements; an empty array yields
     * the empty path.
     */
    public static Path relativePath(String[] paths) {
        return Paths.get("", paths);
    }

    /**
     * A null receiver registers nothing and returns the current sticky intent that matches the
     * filter, or null if there is none.
     */
    public static Intent registerReceiverForResult(Context context, IntentFilter filter) {
        return context.registerReceiver(null, filter, 4);
    }

    /**
     * Only senders that hold the billing library broadcast permission can deliver to this
     * receiver. With a null scheduler, onReceive runs on the main thread.
     */
    public static void registerBillingReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        String billingPermission = "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST";
        context.registerReceiver(receiver, filter, billingPermission, null, flags);
    }

    public static void setImportantForAutofillYes(TextInputLayout textInputLayout) {
        textInputLayout.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    /**
     * Uses the fixed flag value 4, as registerReceiverForResult does; registerReceiverWithFlags
     * takes its flag from the caller instead.
     */
    public static void registerReceiverExported(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        context.registerReceiver(broadcastReceiver, intentFilter, 4);
    }

    public static void registerReceiverWithFlags(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        context.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    public static void setNotificationChannelId(Notification.Builder builder, String channelId) {
        builder.setChannelId(channelId);
    }

    /**
     * Building the channel object does not register it; it takes effect only once it is passed to
     * NotificationManager.createNotificationChannel.
     */
    public static NotificationChannel createAgendaChannel() {
        return new NotificationChannel("com.solsavel.minegocio.AGENDA", "AGENDA CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void setBatteryNotLowRequired(JobInfo.Builder builder, boolean requires) {
        builder.setRequiresBatteryNotLow(requires);
    }

    public static void setStorageNotLowRequired(JobInfo.Builder builder, boolean requires) {
        builder.setRequiresStorageNotLow(requires);
    }

    /**
     * Passing null removes any font variation settings from the paint.
     */
    public static void clearFontVariation(TextPaint textPaint) {
        textPaint.setFontVariationSettings(null);
    }

    public static void setFontVariation(TextPaint textPaint, String settings) {
        textPaint.setFontVariationSettings(settings);
    }

    public static void abandonAudioFocus(AudioManager audioManager, AudioFocusRequest audioFocusRequest) {
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
    }

    public static NotificationChannel createNotificationChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
