/*
 * Responds to touch exploration being switched on for a hide-on-scroll behaviour. Kind 0 casts it
 * to HideBottomViewOnScrollBehavior and calls s, and other kinds cast it to
 * HideViewOnScrollBehavior and call t. Either call is made with the stored view, only when the
 * behaviour's x field equals 1. Turning touch exploration off does nothing.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    /**
     * Must be the subclass that matches kind; a mismatch throws ClassCastException on the first
     * callback, because the cast runs before enabled is checked.
     */
    public final CoordinatorLayout.Behavior behavior;
    public final View view;
    public final int kind;

    public TouchExplorationListener(CoordinatorLayout.Behavior behavior, View view, int kind) {
        this.kind = kind;
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        int kind = this.kind;
        View view = this.view;
        CoordinatorLayout.Behavior behavior = this.behavior;
        switch (kind) {
            case 0:
                HideBottomViewOnScrollBehavior bottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior)behavior;
                // Only the switch to enabled acts, and only when x equals 1; any other x leaves
                // the view alone.
                if (enabled) {
                    if (bottomViewOnScrollBehavior.x == 1) {
                        bottomViewOnScrollBehavior.s(view);
                    }
                }
                break;
            default:
                HideViewOnScrollBehavior viewOnScrollBehavior = (HideViewOnScrollBehavior)behavior;
                if (enabled) {
                    if (viewOnScrollBehavior.x == 1) {
                        viewOnScrollBehavior.t(view);
                    }
                }
                break;
        }
    }
}
