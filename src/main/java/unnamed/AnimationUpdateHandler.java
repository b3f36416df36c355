/*
 * Serves as one ValueAnimator update listener for three Material component targets, chosen by
 * kind. On each frame it recomputes one property of the target from an animator: an interpolated
 * value, a drawer scrim color, or a set of corner radii. The target must be of the type the kind
 * expects, since each case casts it directly.
 */
package unnamed;

import android.animation.ValueAnimator;

import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.internal.ClippableRoundedCornerLayout;
import com.google.android.material.navigation.DrawerLayoutUtils;
import com.google.android.material.progressindicator.DeterminateDrawable;

public final class AnimationUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimationUpdateHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                DeterminateDrawable determinateDrawable = (DeterminateDrawable) this.target;
                determinateDrawable.D.e = determinateDrawable.I.getInterpolation(determinateDrawable.H.getAnimatedFraction());
                return;
            case 1:
                DrawerLayout drawerLayout = (DrawerLayout) this.target;
                int i = DrawerLayoutUtils.a;
                // The scrim color is rebuilt on every frame from the animator's current fraction,
                // DrawerLayoutUtils.a and 0.
                drawerLayout.setScrimColor(ColorUtils.e(-1728053248, AnimationUtils.c(valueAnimator.getAnimatedFraction(), i, 0)));
                return;
            default:
                // Any kind other than 0 or 1 lands here. The animated value must be a float array
                // or the cast fails, and the layout's current bounds are passed unchanged so only
                // the radii vary.
                ClippableRoundedCornerLayout clippableRoundedCornerLayout = (ClippableRoundedCornerLayout) this.target;
                float[] radii = (float[]) valueAnimator.getAnimatedValue();
                clippableRoundedCornerLayout.a(clippableRoundedCornerLayout.getLeft(), clippableRoundedCornerLayout.getTop(), clippableRoundedCornerLayout.getRight(), clippableRoundedCornerLayout.getBottom(), radii);
                return;
        }
    }
}
