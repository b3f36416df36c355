/*
 * Persists one event for a transport context and then schedules work for that context, together in
 * one SynchronizationGuard critical section.
 */
package unnamed;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class PersistAndScheduleSection implements SynchronizationGuard.CriticalSection {
    public final DefaultScheduler scheduler;
    public final TransportContext context;
    public final EventInternal event;

    public PersistAndScheduleSection(DefaultScheduler scheduler, TransportContext context, EventInternal event) {
        this.scheduler = scheduler;
        this.context = context;
        this.event = event;
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        DefaultScheduler defaultScheduler = scheduler;
        EventStore eventStore = defaultScheduler.d;
        TransportContext transportContext = context;
        // The event is stored before scheduling, so any work started by the schedule call already
        // finds it persisted.
        eventStore.persist(transportContext, event);
        defaultScheduler.a.schedule(transportContext, 1);
        // execute must return an Object, and nothing is produced here, so it returns null.
        return null;
    }
}
