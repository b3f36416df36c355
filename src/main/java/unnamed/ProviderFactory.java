/*
 * Firebase Provider whose kind selects the value returned: 0 gives an empty immutable set, 1 and 2
 * give the results of FirebaseMessaging's static methods k and h, and any other kind gives null.
 */
package unnamed;

import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Collections;

public final class ProviderFactory implements Provider {
    public final int kind;

    public ProviderFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {

        switch (kind) {
            case 0:
                return Collections.emptySet();
            case 1:
                return FirebaseMessaging.k();
            case 2:
                return FirebaseMessaging.h();
            default:
                return null;
        }
    }
}
