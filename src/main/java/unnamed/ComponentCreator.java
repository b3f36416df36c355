/*
 * Firebase ComponentFactory where kind picks what create builds from the ComponentContainer. Kind
 * 0 assembles a DefaultHeartBeatController from the container's dependencies. Any other kind hands
 * the qualified key and the container to FirebaseMessagingRegistrar.a and returns its result.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.concurrent.Executor;

public final class ComponentCreator implements ComponentFactory {
    public final int kind;
    public final Qualified qualified;

    public ComponentCreator(Qualified qualified, int kind) {
        this.kind = kind;
        this.qualified = qualified;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        int kind = this.kind;
        Qualified qualified = this.qualified;
        switch (kind) {
            case 0:
                // Four arguments come from plain lookups: two by class, a set of consumers and a
                // provider. The executor is looked up by the qualified key, so that key must
                // resolve to an Executor or the cast throws ClassCastException.
                return new DefaultHeartBeatController(componentContainer.get(Context.class),
                        componentContainer.get(FirebaseApp.class).c(),
                        componentContainer.setOf(HeartBeatConsumer.class),
                        componentContainer.getProvider(UserAgentPublisher.class),
                        (Executor) componentContainer.get(qualified));
            default:
                return FirebaseMessagingRegistrar.a(qualified, componentContainer);
        }
    }
}
