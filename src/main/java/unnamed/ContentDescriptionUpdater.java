/*
 * Checked-state listener that keeps an accessibility description in step with a split button. Each
 * change looks up the expanded or collapsed arrow string from the split button's resources and
 * hands it to ViewCompat.M with the stored label button.
 */
package unnamed;

import androidx.core.view.ViewCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialSplitButton;
import com.solsavel.minegocio.R;

public final class ContentDescriptionUpdater implements MaterialButton.OnCheckedChangeListener {
    public final MaterialButton labelButton;
    public final MaterialSplitButton splitButton;

    public ContentDescriptionUpdater(MaterialSplitButton splitButton, MaterialButton materialButton) {
        this.splitButton = splitButton;
        this.labelButton = materialButton;
    }

    @Override
    public final void onCheckedChanged(MaterialButton button, boolean isChecked) {
        int i = MaterialSplitButton.I;
        MaterialSplitButton split = this.splitButton;
        // Only the checked flag picks the string; the button passed to the callback is not used.
        String contentDescription =
                split.getResources().getString(
                        isChecked?R.string.arrow_content_description_expanded:R.string.arrow_content_description_collapsed);
        ViewCompat.M(this.labelButton, contentDescription);
    }
}
