package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Trace;
import android.util.Log;

import androidx.core.os.CancellationSignal;
import androidx.transition.Transition;

import com.android.volley.Response;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.EnhancedIntentService;
import com.solsavel.minegocio.modal.EventDetailModal;
import com.solsavel.minegocio.modal.EventsDetailModal;
import com.solsavel.minegocio.modelo.Evento;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * One class for several callback interfaces. Each method casts first and second to the types its
 * interface needs, so a wrong pairing throws ClassCastException. Only execute reads kind.
 */
public final class CompositeCallback implements Response.Listener, OnCompleteListener, ComponentFactory, SynchronizationGuard.CriticalSection, CancellationSignal.OnCancelListener, Deferred.DeferredHandler, EventDetailModal.OnRecordatorio {
    public final int kind;
    public final Object first;
    public final Object second;

    public CompositeCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        Component component;
        String str;

        str = (String) this.first;
        component = (Component) this.second;
        // The finally block ends the trace section even if the factory throws, so begin and end
        // stay paired on this thread.
        try {
            Trace.beginSection(str);
            return component.f.create(componentContainer);
        } finally {
            Trace.endSection();
        }
    }

    @Override
    public final Object execute() {
        Uploader uploader;

        // Kind 6 records the events as uploaded. Any other kind treats second as a map from log
        // source name to dropped count.
        switch (this.kind){
            default:
                HashMap droppedCounts = (HashMap) this.second;
                uploader = (Uploader) this.first;
                for (Map.Entry entry : (Set<Map.Entry>) droppedCounts.entrySet()) {
                    uploader.i.recordLogEventDropped((long) ((Integer) entry.getValue()).intValue(), LogEventDropped.Reason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
            case(6):
                Iterable events = (Iterable) this.second;
                uploader = (Uploader) this.first;
                uploader.c.recordSuccess(events);
                return null;
        }

    }

    @Override
    public final void handle(Provider provider) {
        Deferred.DeferredHandler deferredHandler;

        deferredHandler = (Deferred.DeferredHandler) this.first;
        // Both handlers get the same provider, in order. If the first throws, the second never
        // runs.
        deferredHandler.handle(provider);
        ((Deferred.DeferredHandler) this.second).handle(provider);
    }

    @Override
    public final void onCancel() {
        Transition transition = (Transition) this.first;
        Runnable runnable = (Runnable) this.second;
        transition.d();
        runnable.run();
    }

    @Override
    public final void onComplete(Task task) {
        EnhancedIntentService.b((EnhancedIntentService)this.first, (Intent)this.second, task);
    }

    @Override
    public final void onResponse(Object obj) {
        int status = 0;
        Context context = (Context) this.first;
        AdsDownloadListener listener = (AdsDownloadListener) this.second;

        final String response = (String) obj;

        try{
            final JSONObject responseJSON = new JSONObject(response);
            status = responseJSON.getInt("status");

            // The buffer is stored only for status 200 or 205. A missing key or bad JSON is logged
            // and skipped.
            if(status == 200 ||status == 205){
                final String buffer = responseJSON.getString("msg");
                context.getSharedPreferences("system_64x", Context.MODE_PRIVATE).edit().putString("type_buffer_64_32", buffer).apply();
            }
        }catch (Exception error) {
            Log.d("traza", "Error cath buffer");
            error.printStackTrace();
        }

        // The listener always gets true, even when parsing failed or nothing was stored.
        listener.result(true);
    }

    @Override
    public void setOnRecordatorio() {
        EventsDetailModal eventsDetailModal = (EventsDetailModal) this.first;
        Evento evento = (Evento) this.second;

        // A null title or description is passed as "".
        eventsDetailModal.reminderModal.show(eventsDetailModal.getOwnerActivity(), evento.getId(), evento, evento.getTitle() == null ? "" : evento.getTitle(), evento.getDescription() != null ? evento.getDescription() : "");
    }
}
