/*
 * Forwards a menu item click to a stored view. Each click performs a click on that view, flips the
 * stored item's checked state if it is checkable, and reports the click as handled.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;

import com.google.android.material.overflow.OverflowLinearLayout;

public final class OverflowItemClickListener implements MenuItem.OnMenuItemClickListener {

    public final View view;

    public final MenuItem item;

    public OverflowItemClickListener(View view,MenuItem menuItem) {
    this.view=view;
    this.item=menuItem;
}

@Override
public final boolean onMenuItemClick(MenuItem menuItem) {
  int i=OverflowLinearLayout.r;
  this.view.performClick();
  MenuItem menuItem2 = this.item;
  if (menuItem2.isCheckable()) {
      
    menuItem2.setChecked(!menuItem2.isChecked());
  }
  return true;
}

}
