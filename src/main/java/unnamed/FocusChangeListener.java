/*
 * Focus listener with two roles picked by kind. Kind 0 passes the change and a stored EditText
 * array to DateSelector.a. Any other kind calls ViewUtils.f with the view and the SearchView's O
 * field when focus is lost.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.datepicker.DateSelector;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.search.SearchView;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusChangeListener(int kind, Object o) {
        this.kind = kind;
        this.target = o;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                EditText[] editTextArrays = (EditText[])target;
                DateSelector.a(editTextArrays, v, hasFocus);
                return;
            default:
                SearchView sw = (SearchView)target;
                // Gaining focus does nothing in this branch; only loss of focus reaches
                // ViewUtils.f.
                if (!hasFocus) {
                    ViewUtils.f(v, sw.O);
                    break;
                }
                int i = SearchView.U;
        }
    }
}
