/*
 * Makes a menu item act as a shortcut for the wrapped button: a click on the item performs a click
 * on the button and returns true, so the menu treats the click as consumed.
 */
package unnamed;

import android.view.MenuItem;
import android.widget.Button;

import com.google.android.material.button.MaterialButtonGroup;

public final class ButtonClickForwarder implements MenuItem.OnMenuItemClickListener {
    public final Button button;

    public ButtonClickForwarder(Button button) {
        this.button = button;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        Object object = MaterialButtonGroup.H;
        button.performClick();
        return true;
    }
}
