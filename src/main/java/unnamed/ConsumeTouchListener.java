/*
 * Touch listener that reports every event as handled by returning true, so the view's own touch
 * handling for those events is skipped.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

public final class ConsumeTouchListener implements View.OnTouchListener {
    public ConsumeTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int i = SearchView.U;
        return true;
    }
}
