/*
 * Lifecycle observer that adds a MenuProvider to menuHost.b while the lifecycle is at or above a
 * chosen state, and takes it out once the lifecycle falls back below that state. Each add or
 * remove runs the Runnable held in menuHost.a.
 */
package unnamed;

import androidx.core.view.MenuHostHelper;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.CopyOnWriteArrayList;

public final class MenuLifecycleObserver implements LifecycleEventObserver {
    public final MenuHostHelper menuHost;
    public final Lifecycle.State state;
    public final MenuProvider provider;

    public MenuLifecycleObserver(MenuHostHelper menuHost, Lifecycle.State state, MenuProvider provider) {
        this.menuHost = menuHost;
        this.state = state;
        this.provider = provider;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        MenuHostHelper menuHostHelper = menuHost;
        Runnable onInvalidateMenuCallback = menuHostHelper.a;
        CopyOnWriteArrayList<MenuProvider> menuProviders = menuHostHelper.b;
        Lifecycle.Event.Companion.getClass();
        Lifecycle.State stateLocal = state;
        int ordinal = stateLocal.ordinal();
        // Lifecycle.State ordinals 2, 3 and 4 are CREATED, STARTED and RESUMED, so the upward
        // event is ON_CREATE, ON_START or ON_RESUME. Any other state gives null, which no event
        // equals.
        Lifecycle.Event targetEvent = ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? null : Lifecycle.Event.ON_RESUME : Lifecycle.Event.ON_START : Lifecycle.Event.ON_CREATE;
        MenuProvider menuProvider = provider;
        if (event == targetEvent) {
            menuProviders.add(menuProvider);
            onInvalidateMenuCallback.run();
            return;
        }
        Lifecycle.Event event2 = Lifecycle.Event.ON_DESTROY;
        // ON_DESTROY always goes to menuHost.c, whatever the chosen state.
        if (event == event2) {
            menuHostHelper.c(menuProvider);
            return;
        }
        // The downward event is ON_STOP for STARTED and ON_PAUSE for RESUMED. For CREATED it stays
        // ON_DESTROY, which was already handled above.
        int ordinal2 = stateLocal.ordinal();
        if (ordinal2 != 2) {
            if (ordinal2 != 3) {
                event2 = ordinal2 != 4 ? null : Lifecycle.Event.ON_PAUSE;
            } else {
                event2 = Lifecycle.Event.ON_STOP;
            }
        }
        if (event == event2) {
            menuProviders.remove(menuProvider);
            onInvalidateMenuCallback.run();
        }
    }
}
