/*
 * Kotlin Function1 whose behaviour is picked by kind. Kinds 0 and 1 narrow a coroutine context
 * element to a CoroutineDispatcher or an ExecutorCoroutineDispatcher, kind 2 returns its input,
 * and kinds outside 0 to 3 return the text * for a KTypeProjection.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KTypeProjection;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;

public final class ContextElementMapper implements Function1 {
    public final int kind;

    /**
     * The second argument is ignored; both constructors store only kind.
     */
    public ContextElementMapper(int kind, Object avoid) {
        this.kind = kind;
    }

    public ContextElementMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object element) {
        int kind = this.kind;
        CoroutineDispatcher dispatcher = null;
        switch (kind) {
            case 0:
                CoroutineContext.Element e0 = (CoroutineContext.Element)element;
                // An element that is not the wanted dispatcher type leaves dispatcher null, and
                // null is what the shared return below gives.
                if (e0 instanceof CoroutineDispatcher) {
                    dispatcher = (CoroutineDispatcher) e0;
                }
                break;
            case 1:
                CoroutineContext.Element e1 = (CoroutineContext.Element)element;
                if (e1 instanceof ExecutorCoroutineDispatcher) {
                    dispatcher = (ExecutorCoroutineDispatcher) e1;
                }
                break;
            case 2:
                return element;
            case 3:
                int i = (Integer)element;
                throw null;
            default:
                // The cast still checks the type, so a non-KTypeProjection input throws
                // ClassCastException; otherwise the result is always the fixed string *.
                KTypeProjection projection = (KTypeProjection)element;
                return "*";
        }
        return dispatcher;
    }
}
