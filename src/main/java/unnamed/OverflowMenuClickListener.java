/*
 * Rebuilds a popup menu from the views held in the overflow layout each time it is clicked. Each
 * view becomes one menu item that copies the view's enabled state and, for a MaterialButton, its
 * checkable and checked states. Each item also gets an OverflowItemClickListener tied to its view.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonGroup;
import com.google.android.material.overflow.OverflowLinearLayout;

import java.util.LinkedHashSet;

public final class OverflowMenuClickListener implements View.OnClickListener {
    public final OverflowLinearLayout overflowLayout;
    public final PopupMenu popupMenu;
    public final int iconInset;

    public OverflowMenuClickListener(OverflowLinearLayout overflowLayout, PopupMenu popupMenu, int iconInset) {
        this.overflowLayout = overflowLayout;
        this.popupMenu = popupMenu;
        this.iconInset = iconInset;
    }

    @Override
    public final void onClick(View view) {
        int i = OverflowLinearLayout.r;
        PopupMenu popupMenu = this.popupMenu;
        MenuBuilder menuBuilder = popupMenu.a;
        // Clearing first stops items from earlier clicks from piling up, so the menu mirrors only
        // the views overflowed now.
        menuBuilder.clear();
        popupMenu.c.d(true);
        LinkedHashSet linkedHashSet = this.overflowLayout.q;
        // Iteration follows the LinkedHashSet's insertion order, which sets the order of the menu
        // items.
        for (View view2 : (LinkedHashSet<View>)linkedHashSet) {
            OverflowLinearLayout.LayoutParams layoutParams = (OverflowLinearLayout.LayoutParams) view2.getLayoutParams();
            MenuItemImpl menuItemImpl = menuBuilder.a(0, 0, 0, MaterialButtonGroup.OverflowUtils.a(view2, layoutParams.b));
            Drawable drawable = layoutParams.a;
            if (drawable != null) {
                // The icon is inset by iconInset pixels on the left and right only, with no inset
                // at the top or bottom.
                menuItemImpl.setIcon(new InsetDrawable(drawable, iconInset, 0, iconInset, 0));
            }
            if (view2 instanceof MaterialButton) {
                MaterialButton materialButton = (MaterialButton) view2;
                menuItemImpl.setCheckable(materialButton.j());
                menuItemImpl.setChecked(materialButton.I);
            }
            // States are read on every click, so they match the views at the moment the menu is
            // built.
            menuItemImpl.setEnabled(view2.isEnabled());
            menuItemImpl.p = new OverflowItemClickListener(view2, menuItemImpl);
        }
        popupMenu.a();
    }
}
