package unnamed;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

/**
 * Runs as a synchronization guard's critical section and sets the transport context's next call
 * time to uploader.g.getTime() plus delayMillis. Unlike UploadFailureRecorder, it records no
 * failures.
 */
public final class UploadScheduler implements com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection {
    public final Uploader uploader;
    public final TransportContext transportContext;
    public final long delayMillis;

    public UploadScheduler(Uploader uploader, TransportContext transportContext, long delayMillis) {
        this.uploader = uploader;
        this.transportContext = transportContext;
        this.delayMillis = delayMillis;
    }

    @Override
    public final Object execute() {
        Uploader uploader = this.uploader;
        EventStore eventStore = uploader.c;
        long delay = delayMillis;
        // A delayMillis of 0 sets the next call time to the current reading, and 5,000 sets it
        // five seconds later.
        long time = uploader.g.getTime() + delay;
        eventStore.recordNextCallTime(transportContext, time);
        return null;
    }
}
