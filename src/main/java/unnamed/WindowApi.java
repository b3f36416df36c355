/*
 * Static one-call wrappers for newer Android window and platform APIs: an SDK extension version
 * query, the latest process exit record, insets animation bounds, per-type insets on a builder,
 * and system bar appearance flags. The appearance helpers call setSystemBarsAppearance(appearance,
 * mask), which changes only the bits set in mask to their values in appearance.
 */
package unnamed;

import android.app.ActivityManager;
import android.graphics.Insets;
import android.os.ext.SdkExtensions;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;

import java.util.List;

public abstract class WindowApi {
    public static int getSdkExtensionVersion() {
        return SdkExtensions.getExtensionVersion(34);
    }

    public static List getProcessExitReasons(ActivityManager activityManager, String str) {
        // Pid 0 matches any process and the limit of 1 keeps only the most recent record, so the
        // list has at most one entry.
        return activityManager.getHistoricalProcessExitReasons(str, 0, 1);
    }

    public static WindowInsetsAnimation.Bounds createInsetsBounds(Insets insets, Insets insets2) {
        return new WindowInsetsAnimation.Bounds(insets, insets2);
    }

    public static void setInsets(WindowInsets.Builder builder, int i, Insets insets) {
        builder.setInsets(i, insets);
    }

    public static void clearLightStatusBars(WindowInsetsController windowInsetsController) {
        // Mask 8 with value 0 clears that one flag and leaves the other appearance bits as they
        // are.
        windowInsetsController.setSystemBarsAppearance(0, 8);
    }

    public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(16, 16);
    }

    public static void clearLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 16);
    }

    public static void resetSystemBarsAppearance(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 0);
    }

    public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(8, 8);
    }
}
