/*
 * Lifecycle observer that acts only on ON_DESTROY, when it calls menuHost.c with the provider it
 * was built for. Every other event leaves the menu host untouched.
 */
package unnamed;

import androidx.core.view.MenuHostHelper;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class MenuDestroyObserver implements LifecycleEventObserver {
    public final MenuHostHelper menuHost;
    public final MenuProvider provider;

    public MenuDestroyObserver(MenuHostHelper menuHost, MenuProvider provider) {
        this.menuHost = menuHost;
        this.provider = provider;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if(event == Lifecycle.Event.ON_DESTROY) {
            menuHost.c(provider);
        } else {
            menuHost.getClass();
        }
    }
}
