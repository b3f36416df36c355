/*
 * Static one-line wrappers around newer platform and Material APIs. Each takes the object to
 * configure and either sets one option on it or returns the builder or options result.
 */
package unnamed;

import android.adservices.measurement.DeletionRequest;
import android.adservices.topics.GetTopicsRequest;
import android.app.ActivityOptions;
import android.content.Context;
import android.media.AudioTrack;
import android.widget.EditText;

import com.google.android.material.search.SearchBar;

public abstract class ApiCompatUtils {
    public static void applyHandwritingOffsets(SearchBar sb, float start, float end) {
        // Only the horizontal offsets are set; the top and bottom offsets are always 0.
        sb.setHandwritingBoundsOffsets(start, 0.0f, end, 0.0f);
    }

    public static ActivityOptions allowBackgroundActivityStartAlways(ActivityOptions opts) {
        // Returns the changed options; this variant passes the literal mode value 3, while
        // allowBackgroundActivityStart passes the named allowed constant.
        return opts.setPendingIntentBackgroundActivityStartMode(3);
    }

    public static void setAudioTrackContext(AudioTrack.Builder b, Context ctx) {
        b.setContext(ctx);
    }

    public static void checkMeasurementApi() {
    }

    public static ActivityOptions allowBackgroundActivityStart(ActivityOptions opts) {
        return opts.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }

    public static DeletionRequest.Builder setDeletionModeAll(DeletionRequest.Builder b) {
        // Returns the same builder so calls can be chained; the mode is set to all, not a narrower
        // one.
        return b.setDeletionMode(DeletionRequest.DELETION_MODE_ALL);
    }

    public static void checkTopicsApi() {
    }

    public static GetTopicsRequest.Builder newTopicsRequestBuilder() {
        // Returns a fresh builder on each call with no options set.
        return new GetTopicsRequest.Builder();
    }

    public static void enableHandwritingDelegate(EditText et) {
        et.setIsHandwritingDelegate(true);
    }
}
