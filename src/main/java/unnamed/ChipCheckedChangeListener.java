/*
 * Forwards a check-state change from the chip's inner button to up to two listeners held by the
 * chip.
 */
package unnamed;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.google.android.material.internal.MaterialCheckable;

public final class ChipCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckedChangeListener(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        Chip chip = this.chip;
        MaterialCheckable.OnCheckedChangeListener onCheckedChangeListener = chip.x;
        if (onCheckedChangeListener != null) {
            // The first listener receives the Chip itself, while the second below receives the
            // original CompoundButton; each one is skipped when null.
            onCheckedChangeListener.onCheckedChanged(chip, z);
        }
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener2 = chip.w;
        if (onCheckedChangeListener2 != null) {
            onCheckedChangeListener2.onCheckedChanged(compoundButton, z);
        }
    }
}
