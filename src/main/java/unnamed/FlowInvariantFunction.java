/*
 * Fold step that checks an emitting coroutine's context element by element against the collector's
 * context, counting matches. It is called once per element with the running count. It returns
 * count plus one for a match and Integer.MIN_VALUE for a differing non-Job element. It throws when
 * the emitter's Job does not lead back to the collector's Job through scope coroutines.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.internal.SafeCollector;
import kotlinx.coroutines.internal.ScopeCoroutine;

public final class FlowInvariantFunction implements Function2 {
    public final SafeCollector collector;

    public FlowInvariantFunction(SafeCollector safeCollector) {
        this.collector = safeCollector;
    }

    @Override
    public final Object invoke(Object accumulator, Object value) {
        int result;
        int n = ((Integer)accumulator).intValue();
        Object element =  value;
        // The collector-side element under the same key, or null when that context has none.
        CoroutineContext.Element previousElement = this.collector.s.get(((CoroutineContext.Element)element).getKey());
        if (((CoroutineContext.Element)element).getKey() == Job.Key.o) {
            Object job = previousElement;
            Object actualParent = element;
            // Climb through scope coroutines until the collector's job or a non-scope job is reached
            while (true) {
                if (actualParent == null || actualParent == job || !(actualParent instanceof ScopeCoroutine)) {
                    break;
                }
                actualParent = ((ScopeCoroutine)actualParent).getParent();
            }
            // The climb ending on the collector's job counts as a match. When both sides lack a
            // Job it matches without counting: with n=3 that returns 3, while a shared job returns
            // 4.
            if (actualParent == job) {
                result = n;
                if (job != null) {
                    result = n + 1;
                }
            } else {
                throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + actualParent + ", expected child of " + job + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString());
            }
        } else {
            // Any other element must be the identical instance. A mismatch returns
            // Integer.MIN_VALUE, and later +1 steps from there stay far below zero.
            result = element != previousElement ? Integer.MIN_VALUE : n + 1;
        }
        return result;
    }
}
