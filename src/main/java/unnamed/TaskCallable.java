package unnamed;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FcmBroadcastProcessor;

import java.util.concurrent.Callable;

/**
 * Callable whose behaviour is selected by a flag.
 * - kind=0 and kind=1: calls target.run(), returns argument
 * - any other kind: returns FcmBroadcastProcessor.b(context, intent)
 */
public final class TaskCallable implements Callable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskCallable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object call() {
        // Kinds 0 and 1 behave the same. Any other kind casts target to Context and argument to
        // Intent, so mismatched types throw.
        switch (kind) {
            case 0:
                ((Runnable) target).run();
                // The argument is returned as given once run completes; an exception from run
                // propagates.
                return argument;
            case 1:
                ((Runnable) target).run();
                return argument;
            default:
                Context context = (Context) target;
                Intent intent = (Intent) argument;
                return FcmBroadcastProcessor.b(context, intent);
        }
    }
}
