/*
 * Bundles three unrelated callbacks in one object. The first is a component factory that runs
 * another component's factory inside a trace section. The second passes one deferred provider to
 * two handlers in turn. The third is a Volley listener that stores one field of a JSON reply in
 * private preferences and then signals completion.
 */
package unnamed;

import android.content.Context;
import android.os.Trace;
import android.util.Log;

import com.android.volley.Response;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import org.json.JSONObject;

/**
 * One class for several callback interfaces. Each method casts first and second to the types its
 * interface needs, so a wrong pairing throws ClassCastException. No method reads kind.
 */
public final class CompositeCallback implements Response.Listener, ComponentFactory, Deferred.DeferredHandler {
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
        try {
            // The trace section opens before the wrapped factory runs, and the finally block
            // closes it even when create throws, so begin and end calls stay paired.
            Trace.beginSection(str);
            return component.getFactory().create(componentContainer);
        } finally {
            Trace.endSection();
        }
    }

    @Override
    public final void handle(Provider provider) {
        Deferred.DeferredHandler deferredHandler;

        // The first handler sees the provider before the second; if the first throws, the second
        // is never called.
        deferredHandler = (Deferred.DeferredHandler) this.first;
        deferredHandler.handle(provider);
        ((Deferred.DeferredHandler) this.second).handle(provider);
    }

    @Override
    public final void onResponse(Object obj) {
        int status = 0;
        Context context = (Context) this.first;
        AdsDownloadListener listener = (AdsDownloadListener) this.second;

        final String response = (String) obj;

        try{
            final JSONObject responseJSON = new JSONObject(response);
            // getInt throws when "status" is missing or is not a number, and that exception is
            // handled by the catch below.
            status = responseJSON.getInt("status");

            // Only status 200 or 205 stores msg. Any other status leaves the stored value as it
            // was.
            if(status == 200 ||status == 205){
                final String buffer = responseJSON.getString("msg");
                context.getSharedPreferences("system_64x", Context.MODE_PRIVATE).edit().putString("type_buffer_64_32", buffer).apply();
            }
        }catch (Exception error) {
            Log.d("traza", "Error cath buffer");
            error.printStackTrace();
        }

        // The listener is told true whether the reply parsed and was stored or not.
        listener.result(true);
    }
}
