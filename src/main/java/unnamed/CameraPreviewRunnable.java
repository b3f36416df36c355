/*
 * Runnable that defers one of two CameraInstance static calls, both given the stored camera and
 * preview callback, chosen by the kind passed to the constructor.
 */
package unnamed;

import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.PreviewCallback;

public final class CameraPreviewRunnable implements Runnable {
    /**
     * Holds the selector: 0 runs CameraInstance.c, and any other value runs CameraInstance.b.
     */
    public final int onPreviewListener;
    public final CameraInstance camera;
    public final PreviewCallback callback;

    public CameraPreviewRunnable(CameraInstance instance, PreviewCallback previewCallback,int kind) {
        this.onPreviewListener = kind;
        this.camera = instance;
        this.callback = previewCallback;
    }

    @Override
    public final void run() {
        switch (this.onPreviewListener) {
            case 0:
                CameraInstance.c(camera, callback);
                return;
            default:
                CameraInstance.b(camera, callback);
                return;
        }
    }
}
