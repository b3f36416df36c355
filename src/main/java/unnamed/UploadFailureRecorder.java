/*
 * Runs as a synchronization guard's critical section. It records the failed events in the
 * uploader's event store, then sets the transport context's next call time to uploader.g.getTime()
 * plus delayMillis.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

public final class UploadFailureRecorder implements com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection {
    public final Uploader uploader;
    public final Iterable failedEvents;
    public final TransportContext transportContext;
    public final long delayMillis;

    public UploadFailureRecorder(Uploader uploader, Iterable failedEvents, TransportContext transportContext, long delayMillis) {
        this.uploader = uploader;
        this.failedEvents = failedEvents;
        this.transportContext = transportContext;
        this.delayMillis = delayMillis;
    }

    @Override
    public final Object execute() {
        Uploader uploader = this.uploader;
        EventStore eventStore = uploader.c;
        // Both store writes happen inside this one execute call, which the guard runs as a single
        // critical section.
        eventStore.recordFailure(failedEvents);
        long delay = delayMillis;
        // For example, a time of 1,000,000 ms and a delayMillis of 30,000 set the next call time
        // to 1,030,000.
        long time = uploader.g.getTime() + delay;
        eventStore.recordNextCallTime(transportContext, time);
        return null;
    }
}
