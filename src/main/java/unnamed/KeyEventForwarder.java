/*
 * Adapts an AppCompatDialog to KeyEventDispatcher.Component, so each dispatched key event goes to
 * the dialog's d method and its boolean result is returned.
 */
package unnamed;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.view.KeyEventDispatcher;

public final class KeyEventForwarder implements KeyEventDispatcher.Component {
    public final AppCompatDialog dialog;

    public KeyEventForwarder(AppCompatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        return dialog.d(event);
    }
}
