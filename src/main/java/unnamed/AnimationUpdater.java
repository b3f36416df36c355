/*
 * Animator update listener that runs one of three behaviors picked by kind, casting target and
 * extra to the types of that branch, so a mismatched pair fails with ClassCastException on the
 * first frame. Kind 0 pushes the animated float into a shape drawable, into the app bar's field L
 * when it holds a MaterialShapeDrawable, and out to both listener collections of the app bar. Kind
 * 1 may invalidate a determinate drawable, and any other kind forwards the view to a
 * property-animator listener.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewPropertyAnimatorUpdateListener;
import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.progressindicator.BaseProgressIndicatorSpec;
import com.google.android.material.progressindicator.DeterminateDrawable;
import com.google.android.material.shape.MaterialShapeDrawable;

import java.util.ArrayList;
import java.util.Iterator;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;
    public final Object extra;

    public AnimationUpdater(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.extra = obj2;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i = this.kind;
        Object obj = this.extra;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                AppBarLayout appBarLayout = (AppBarLayout) obj2;
                MaterialShapeDrawable materialShapeDrawable = (MaterialShapeDrawable) obj;
                int i2 = AppBarLayout.P;
                // The animated value must be a Float, so the animator driving kind 0 has to
                // produce floats; an int animator would fail this cast.
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                materialShapeDrawable.r(floatValue);
                Drawable drawable2 = appBarLayout.L;
                if (drawable2 instanceof MaterialShapeDrawable) {
                    ((MaterialShapeDrawable) drawable2).r(floatValue);
                }
                ArrayList listeners = appBarLayout.F;
                // Size is read once before looping, so listeners added during this pass are not
                // visited until the next frame.
                int size = listeners.size();
                int index = 0;
                while (index < size) {
                    Object listener = listeners.get(index);
                    index++;
                    ((AppBarLayout.LiftOnScrollListener) listener).onUpdate(floatValue, materialShapeDrawable.J);
                }
                // Progress listeners get the value divided by N: a value of 4 with N of 8 gives
                // 0.5.
                Iterator it2 = appBarLayout.G.iterator();
                while (it2.hasNext()) {
                    ((AppBarLayout.LiftOnScrollProgressListener) it2.next()).a(floatValue / appBarLayout.N);
                }
                return;
            case 1:
                Drawable drawable = (DeterminateDrawable) obj2;
                BaseProgressIndicatorSpec spec = (BaseProgressIndicatorSpec) obj;
                FloatPropertyCompat compat = DeterminateDrawable.L;
                if (spec.b(true) && spec.m != 0 && drawable.isVisible()) {
                    drawable.invalidateSelf();
                }
                return;
            default:
                ((ViewPropertyAnimatorUpdateListener) obj2).onAnimationUpdate((View) obj);
                return;
        }
    }
}
