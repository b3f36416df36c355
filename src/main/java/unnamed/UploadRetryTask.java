/*
 * Runs one upload attempt for a transport context and always runs the completion callback
 * afterwards. It first runs a MultiCallback critical section over the event store. With a
 * connected network it calls uploader.a with the context and attempt; otherwise it runs a
 * SyncUploadAction under the guard. A SynchronizationException leads to a schedule call with the
 * next attempt number.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.Objects;

public final class UploadRetryTask implements Runnable {
    public final Uploader uploader;
    public final TransportContext context;
    public final int attempt;
    public final Runnable onComplete;

    public UploadRetryTask(Uploader uploader, TransportContext transportContext, int i, Runnable runnable) {
        this.uploader = uploader;
        this.context = transportContext;
        this.attempt = i;
        this.onComplete = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TransportContext transportContext = this.context;
        int i = this.attempt;
        Runnable runnable = this.onComplete;
        Uploader uploader = this.uploader;
        SynchronizationGuard synchronizationGuard = uploader.f;
        try {
            EventStore eventStore = uploader.c;
            // A null event store throws here before any work is done, and the finally block still
            // runs onComplete.
            Objects.requireNonNull(eventStore);
            synchronizationGuard.runCriticalSection(new MultiCallback(16, eventStore));
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) uploader.a.getSystemService("connectivity")).getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, which takes the same
            // path as a disconnected network.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                uploader.a(transportContext, i);
                return;
            }
            synchronizationGuard.runCriticalSection(new SyncUploadAction(i, uploader, transportContext));
        } catch (SynchronizationException unused) {
            // Schedules with attempt plus one, so a failure on attempt 2 schedules attempt 3.
            uploader.d.schedule(transportContext, i + 1);
        } finally {
            // Runs on every exit, including the early return after the connected path and a thrown
            // exception.
            runnable.run();
        }
    }
}
