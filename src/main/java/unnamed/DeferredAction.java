/*
 * Wraps one of two focus actions in a Runnable so they can be posted and run later; n selects the
 * action and o holds its target.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solsavel.minegocio.modal.RecordatorioPagoModal;

public final class DeferredAction implements Runnable {
    public final int n;
    public final Object o;

    public DeferredAction(int i, Object obj) {
        this.n = i;
        this.o = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each value casts o to a fixed type; any other value does nothing.
        switch (this.n) {
            // Focuses the reminder's message field, puts the cursor after the last character, then
            // asks for the soft keyboard; for a message "Hola" the selection index is 4.
            case 7:
                RecordatorioPagoModal recordatorioPagoModal = (RecordatorioPagoModal) this.o;
                EditText editText = recordatorioPagoModal.messageEdit;
                editText.requestFocus();
                editText.setSelection(editText.getText().length());
                InputMethodManager inputMethodManager = (InputMethodManager) recordatorioPagoModal.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getSystemService can return null, and in that case the field is focused but no
                // keyboard is requested.
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, 1);
                    return;
                }
                return;
            case 8:
                ((EditText) this.o).requestFocus();
                return;
        }
    }
}
