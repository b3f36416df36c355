/*
 * Executor that, for kind 0, runs each task at once on the calling thread, and for any other kind
 * hands it to an executor reached through ArchTaskExecutor.a().
 */
package unnamed;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

public final class MainOrArchExecutor implements Executor {
    public final int kind;

    public MainOrArchExecutor(int i) {
        this.kind = i;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.kind) {
            case 0:
                runnable.run();
                break;
            default:
                ArchTaskExecutor.a().a.b.execute(runnable);
                break;
        }
    }
}
