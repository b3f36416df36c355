/*
 * Hides the soft keyboard for the clicked view's window, using the Details activity to get the
 * InputMethodManager; Details attaches it to its toolbar.
 */
package com.solsavel.minegocio;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardClickListener implements View.OnClickListener {
    public final Details details;

    public HideKeyboardClickListener(Details details) {
        this.details = details;
    }

    @Override
    public final void onClick(View v) {
        ((InputMethodManager) details.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
