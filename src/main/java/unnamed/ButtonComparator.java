/*
 * Comparator that orders the buttons of one MaterialButtonGroup by three keys in turn: field I,
 * then pressed state, then position among the group's children.
 */
package unnamed;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonGroup;

import java.util.Comparator;

public final class ButtonComparator implements Comparator {
    public final MaterialButtonGroup buttonGroup;

    public ButtonComparator(MaterialButtonGroup materialButtonGroup) {
        this.buttonGroup = materialButtonGroup;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        MaterialButton materialButton = (MaterialButton) obj;
        MaterialButton materialButton2 = (MaterialButton) obj2;
        Object comparator = MaterialButtonGroup.H;
        int compareTo = Boolean.valueOf(materialButton.I).compareTo(Boolean.valueOf(materialButton2.I));
        if (compareTo != 0) {
            return compareTo;
        }
        int compareTo2 = Boolean.valueOf(materialButton.isPressed()).compareTo(Boolean.valueOf(materialButton2.isPressed()));
        if (compareTo2 != 0) {
            return compareTo2;
        }
        MaterialButtonGroup materialButtonGroup = this.buttonGroup;
        // Child index breaks remaining ties; a button outside the group has index -1 and sorts
        // ahead of every child.
        return Integer.compare(materialButtonGroup.indexOfChild(materialButton), materialButtonGroup.indexOfChild(materialButton2));
    }
}
