/*
 * Adapts a MutexImpl unlock to a Kotlin three-argument function, so each call releases the mutex
 * for the stored owner.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.sync.MutexImpl;

public final class MutexUnlockHandler implements Function3 {
    public final MutexImpl mutex;
    public final Object owner;

    public MutexUnlockHandler(MutexImpl mutexImpl, Object obj) {
        this.mutex = mutexImpl;
        this.owner = obj;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object value, Object context) {
        // Each call unlocks with the owner captured at construction and returns Unit; arguments of
        // other types make these casts throw.
        Throwable th = (Throwable) obj;
        CoroutineContext coroutineContext = (CoroutineContext) context;
        this.mutex.unlock(this.owner);
        return Unit.INSTANCE;
    }
}
