/*
 * Accessibility command that sets a stored side sheet behaviour to the state number fixed at
 * construction, ignoring the view and arguments passed in.
 */
package unnamed;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetAccessibilityCommand implements AccessibilityViewCommand {
    public final SideSheetBehavior behavior;
    public final int targetState;

    public SideSheetAccessibilityCommand(SideSheetBehavior sideSheetBehavior, int i) {
        this.behavior = sideSheetBehavior;
        this.targetState = i;
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        SideSheetBehavior behavior = this.behavior;
        behavior.setState(this.targetState);
        // Returns true on every call, so the command always reports success whatever setState
        // does.
        return true;
    }
}
