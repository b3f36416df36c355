/*
 * Animator TypeEvaluator that interpolates two float arrays slot by slot over the first eight
 * entries, returning a new eight-element array on each call.
 */
package unnamed;

import android.animation.TypeEvaluator;

import com.google.android.material.animation.AnimationUtils;

public final class FloatArrayEvaluator implements TypeEvaluator {
    public FloatArrayEvaluator() {
    }

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        float[] start = (float[])startValue;
        float[] end = (float[])endValue;
        // Both inputs need at least eight entries or an ArrayIndexOutOfBoundsException follows,
        // and extra entries are dropped. At fraction 0.5, start 0 and end 10 give 5 in that slot.
        return new float[]{AnimationUtils.lerp(start[0], end[0], fraction), AnimationUtils.lerp(start[1], end[1], fraction), AnimationUtils.lerp(start[2], end[2], fraction), AnimationUtils.lerp(start[3], end[3], fraction), AnimationUtils.lerp(start[4], end[4], fraction), AnimationUtils.lerp(start[5], end[5], fraction), AnimationUtils.lerp(start[6], end[6], fraction), AnimationUtils.lerp(start[7], end[7], fraction)};
    }
}
