/*
 * Kotlin Function3 whose action depends on kind. Kind 0 passes the first argument as a Throwable
 * to a stored one-argument function. Kind 1 builds a MutexUnlockHandler from a stored mutex and
 * the second argument. Any other kind releases a stored SemaphoreAndMutexImpl. Kinds 0 and 2
 * return Unit, while kind 1 returns the new handler.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.selects.SelectInstance;
import kotlinx.coroutines.sync.MutexImpl;
import kotlinx.coroutines.sync.SemaphoreAndMutexImpl;

/** @noinspection ALL*/
public final class CoroutineCleanupFunction implements Function3 {
    /**
     * This is a Function1 for kind 0, a MutexImpl for kind 1 and a SemaphoreAndMutexImpl
     * otherwise; a mismatch with kind throws ClassCastException in invoke.
     */
    public final Object target;
    public final int kind;

    public CoroutineCleanupFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int kind = this.kind;
        Object target = this.target;
        Unit u = Unit.INSTANCE;
        switch (kind) {
            case 0:
                Function1 function1 = (Function1)target;
                AtomicIntegerFieldUpdater continuationUpdater = CancellableContinuationImpl.t;
                // Only the first argument is used; the second and third are ignored here.
                function1.invoke((Throwable)obj);
                return u;
            case 1:
                MutexImpl mutex = (MutexImpl)target;
                SelectInstance selectInstance = (SelectInstance)obj;
                AtomicReferenceFieldUpdater mutexUpdater = MutexImpl.j;
                // The select instance is cast but not passed on; only the mutex and the second
                // argument reach the handler.
                return new MutexUnlockHandler(mutex,obj2);
            default:
                SemaphoreAndMutexImpl mutexImpl = (SemaphoreAndMutexImpl)target;
                Throwable throwable = (Throwable)obj;
                Unit unt2 = (Unit)obj2;
                CoroutineContext context = (CoroutineContext)obj3;
                AtomicReferenceFieldUpdater semaphoreUpdater = SemaphoreAndMutexImpl.b;
                // The release runs whatever the cause, value and context are, but the casts above
                // throw ClassCastException first if the arguments have other types.
                mutexImpl.release();
                return u;
        }
    }
}
