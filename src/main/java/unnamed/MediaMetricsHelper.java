/*
 * Thin static wrappers over Android media-metrics builders and the package checksum request; the
 * builder setters return the same builder for chaining, except withDrmType, which returns nothing.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;

import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;

public abstract class MediaMetricsHelper {
    public static PlaybackMetrics.Builder withPlayerVersion(PlaybackMetrics.Builder builder) {
        return builder.setPlayerVersion("1.10.0");
    }

    public static PlaybackMetrics.Builder withPlayerName(PlaybackMetrics.Builder builder) {
        return builder.setPlayerName("AndroidXMedia3");
    }

    public static TrackChangeEvent.Builder createTrackChangeBuilder(int i) {
        return new TrackChangeEvent.Builder(i);
    }

    public static void requestChecksums(PackageManager packageManager, String packageName, ArrayList list, PackageManager.OnChecksumsReadyListener listener) throws PackageManager.NameNotFoundException, CertificateEncodingException {
        // The false argument leaves split APKs out, and results arrive later through listener; an
        // unknown package name raises NameNotFoundException.
        packageManager.requestChecksums(packageName, false, 8, list, listener);
    }

    public static void withDrmType(PlaybackMetrics.Builder builder, int i) {
        builder.setDrmType(i);
    }
}
