/*
 * Runnable that performs one of two actions on a CaptureManager, chosen by kind. Kind 0 passes the
 * manager to the static CaptureManager.c, and any other value calls returnResultTimeout on it.
 */
package unnamed;

import com.journeyapps.barcodescanner.CaptureManager;

public final class CaptureRunnable implements Runnable {
    public final CaptureManager manager;
    public final int kind;

    public CaptureRunnable(CaptureManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        CaptureManager manager = this.manager;
        switch (kind) {
            default:
                manager.returnResultTimeout();
                break;
            case 0:
                CaptureManager.c(manager);
                break;
        }
    }
}
