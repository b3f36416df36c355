/*
 * Runnable that schedules one transport event. It finds the backend for the event's context and
 * lets that backend decorate the event. It then runs a PersistAndScheduleSection for the decorated
 * event inside scheduler.e's critical section. The callback receives null once the section
 * returns, or an exception when no backend matches or a step throws.
 */
package unnamed;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;

import java.util.logging.Logger;

public final class ScheduleEventRunnable implements Runnable {
    public final TransportContext context;
    public final DefaultScheduler scheduler;
    public final TransportScheduleCallback callback;
    public final EventInternal event;

    public ScheduleEventRunnable(DefaultScheduler defaultScheduler, TransportContext transportContext, TransportScheduleCallback transportScheduleCallback, EventInternal eventInternal) {
        this.scheduler = defaultScheduler;
        this.context = transportContext;
        this.callback = transportScheduleCallback;
        this.event = eventInternal;
    }

    @Override
    public final void run() {
        DefaultScheduler scheduler = this.scheduler;
        TransportContext context = this.context;
        TransportScheduleCallback callback = this.callback;
        EventInternal event = this.event;
        Logger logger = DefaultScheduler.f;
        try {
            // The TransportBackend is requested from scheduler.c using context.b(). A missing
            // backend is logged and reported as an IllegalArgumentException without running the
            // critical section.
            TransportBackend backend = scheduler.c.get(context.b());
            if(backend == null) {
                final String name = "Transport backend '" + context.b() + "' is not registered";
                logger.warning(name);
                callback.onSchedule(new IllegalArgumentException(name));
            } else {
                final EventInternal decorated = backend.decorate(event);
                scheduler.e.runCriticalSection(new PersistAndScheduleSection(
                        scheduler,
                        context,
                        decorated));
                callback.onSchedule(null);
            }
        } catch (Exception e) {
            // Any Exception from the lookup, the decoration or the critical section is logged with
            // its message and passed to the callback instead of escaping run.
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onSchedule(e);
        }
    }
}
