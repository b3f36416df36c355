/*
 * Touch listener that clears focus from the SearchView's y field when searchView.c() returns true.
 * It always returns false, so the touch still reaches the view's normal handling.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchFocusClearListener implements View.OnTouchListener {
    public final SearchView searchView;

    public SearchFocusClearListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int i = SearchView.U;
        SearchView searchView = this.searchView;
        if (!searchView.c()) {
            return false;
        }
        searchView.y.clearFocus();
        return false;
    }
}
