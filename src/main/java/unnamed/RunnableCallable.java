/*
 * Wraps a Runnable as a Callable that runs it once and returns null.
 */
package unnamed;

import java.util.concurrent.Callable;

/**
 * Callable that runs the given Runnable and returns null.
 */
public final class RunnableCallable implements Callable {
    public final int kind;
    public final Runnable runnable;

    public RunnableCallable(int kind, Runnable runnable){
        this.kind = kind;
        this.runnable =  runnable;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                // Any runtime exception from run propagates out of call unchanged.
                runnable.run();
                break;
            default:
                runnable.run();
                break;
        }
        return null;
    }
}
