/*
 * Static wrappers around newer Android APIs. They read the SDK extension version for Android S,
 * create and build a route discovery preference, and query the suggested maximum IPC size,
 * discarding the result. Each call needs a platform release that has the API it wraps.
 */
package unnamed;

import android.media.RouteDiscoveryPreference;
import android.os.Build;
import android.os.IBinder;
import android.os.ext.SdkExtensions;

import com.google.android.gms.internal.ads.zzgwt;

public abstract class SdkExtensionHelper {

    public static int getSdkExtensionVersion() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S);
    }

    public static RouteDiscoveryPreference.Builder createDiscoveryBuilder(zzgwt features) {
        // features serves as the preferred feature list, and false turns active scanning off.
        return new RouteDiscoveryPreference.Builder(features, false);
    }

    public static void getIpcMaxSize() {
        IBinder.getSuggestedMaxIpcSizeBytes();
    }

    public static void buildDiscovery(RouteDiscoveryPreference.Builder builder) {
        builder.build();
    }

    public static void noOp() {
    }
}
