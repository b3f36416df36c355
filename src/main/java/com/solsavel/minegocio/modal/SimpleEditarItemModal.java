/*
 * Dialog click handler that hides the soft keyboard for the clicked view's window and dismisses
 * the dialog before checking the delete and save ids. OnResultEdit declares callbacks for a delete
 * and for a finished edit that carries text.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;

public class SimpleEditarItemModal extends AlertDialog implements View.OnClickListener {

    protected SimpleEditarItemModal() {
        super(null, 0);
    }

    @Override
    public final void onClick(View v) {
        // The keyboard is hidden using the clicked view's window token before dismissing, so it
        // does not stay open after the dialog closes; a null manager skips this step.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        super.dismiss();
        int id = v.getId();
        if (id == R.id.iv_delete) {
            throw null;

        } else if (id == R.id.btn_save) {
            throw null;
        }
    }

    public interface OnResultEdit {
        /**
         * setOnDelete reports a removal, and setOnDone receives the edited text.
         */
        void setOnDelete();
        void setOnDone(String obj);
    }
}
