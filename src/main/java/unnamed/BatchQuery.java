/*
 * Runs one of two event-store queries for a transport context as a SynchronizationGuard critical
 * section, so the read happens under the guard. Kind 0 asks whether pending events exist for the
 * context, and any other kind loads the batch of events for it.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class BatchQuery implements SynchronizationGuard.CriticalSection {
    public final int kind;
    public final Uploader uploader;
    public final TransportContext context;

    public BatchQuery(Uploader uploader, TransportContext transportContext, int kind) {
        this.kind = kind;
        this.uploader = uploader;
        this.context = transportContext;
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        int i = this.kind;
        TransportContext transportContext = this.context;
        Uploader uploader = this.uploader;
        switch (i) {
            case 0:
                // The boolean result is boxed because execute must return an Object.
                return uploader.c.hasPendingEventsFor(transportContext);
            default:
                return uploader.c.loadBatch(transportContext);
        }
    }
}
