/*
 * Reacts to layout changes for two Material views, chosen by kind. For a carousel it posts a
 * deferred action only when the view's size changed. For a navigation bar item it keeps badge o0
 * aligned with anchor H and, when p0 is 1 and j0 is -2, grows view F to cover view E plus E's
 * margins. The target must match the kind, since each case casts it.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.navigation.NavigationBarItemView;

public final class LayoutChangeHandler implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        int i9 = this.kind;
        boolean z = true;
        Object obj = this.target;
        switch (i9) {
            case 0:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) obj;
                // Compares the new and old width and height. A move that keeps the size does
                // nothing: left 0 to 10 with right 100 to 110 keeps a width of 100.
                if (i3 - i != i7 - i5 || i4 - i2 != i8 - i6) {
                    view.post(new DeferredAction(1, carouselLayoutManager));
                    return;
                }
                return;
            default:
                NavigationBarItemView navigationBarItemView = (NavigationBarItemView) obj;
                View view2 = navigationBarItemView.F;
                View badgeAnchor = navigationBarItemView.H;
                // The badge is repositioned only when H is visible and o0 exists, and its bounds
                // copy H's drawing rectangle.
                if (badgeAnchor.getVisibility() == 0 && navigationBarItemView.o0 != null) {
                    Rect rect = new Rect();
                    badgeAnchor.getDrawingRect(rect);
                    BadgeDrawable badgeDrawable = navigationBarItemView.o0;
                    badgeDrawable.setBounds(rect);
                    badgeDrawable.i(badgeAnchor, null);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) navigationBarItemView.E.getLayoutParams();
                int i10 = i3 - i;
                // i11 and i13 are E's new size plus its margins; a width of 40 with left and right
                // margins of 8 gives 56.
                int i11 = layoutParams.rightMargin + layoutParams.leftMargin + i10;
                int i12 = i4 - i2;
                int i13 = layoutParams.bottomMargin + layoutParams.topMargin + i12;
                if (navigationBarItemView.p0 == 1 && navigationBarItemView.j0 == -2) {
                    FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) view2.getLayoutParams();
                    boolean widthChanged;
                    if (navigationBarItemView.j0 != -2 || view2.getMeasuredWidth() == i11) {
                        widthChanged = false;
                    } else {
                        // The width is at least i11 and can be larger: with h0 100, an item width
                        // of 120 and m0 12 it is max(56, min(100, 96)), so 96.
                        layoutParams2.width = Math.max(i11, Math.min(navigationBarItemView.h0, navigationBarItemView.getMeasuredWidth() - (navigationBarItemView.m0 * 2)));
                        widthChanged = true;
                    }
                    // The height only grows: it becomes i13 when F is shorter and stays as it is
                    // otherwise.
                    if (view2.getMeasuredHeight() < i13) {
                        layoutParams2.height = i13;
                    } else {
                        z = widthChanged;
                    }
                    // setLayoutParams requests a new layout, so it is called only when the width
                    // or height was actually changed.
                    if (z) {
                        view2.setLayoutParams(layoutParams2);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
