/*
 * Static setters for platform display features: cutout layout modes on window parameters,
 * transparent outline shadows on a BottomAppBar, and a RemoteUserInfo factory. Changes to layout
 * parameters take effect only once the parameters are applied to a window.
 */
package unnamed;

import android.graphics.Color;
import android.media.session.MediaSessionManager;
import android.view.WindowManager;

import com.google.android.material.bottomappbar.BottomAppBar;

public abstract class WindowLayoutHelper {

    public static void enableShortEdgesCutout(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(int pid, int uid, String packageName) {
        // The arguments are reordered, because the constructor takes the package name first and
        // then pid and uid.
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static void clearSpotShadow(BottomAppBar bottomAppBar) {
        // Spot and ambient shadow colors are set separately, so clearing both leaves no tinted
        // outline shadow.
        bottomAppBar.setOutlineSpotShadowColor(Color.TRANSPARENT);
    }

    public static void clearAmbientShadow(BottomAppBar bottomAppBar) {
        bottomAppBar.setOutlineAmbientShadowColor(Color.TRANSPARENT);
    }

    public static void enableAlwaysCutout(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
