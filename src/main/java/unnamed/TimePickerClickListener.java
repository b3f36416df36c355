/*
 * Click handler for a MaterialTimePicker with two roles picked by kind. Kind 0 passes the clicked
 * view to every listener in the picker's F0 collection and then dismisses the picker. Any other
 * kind flips the picker's Y0 between 0 and 1 and calls m with V0.
 */
package unnamed;

import android.view.View;

import com.google.android.material.timepicker.MaterialTimePicker;

import java.util.Iterator;

public final class TimePickerClickListener implements View.OnClickListener {
    public final int kind;
    public final MaterialTimePicker picker;

    public TimePickerClickListener(MaterialTimePicker picker, int kind) {
        this.kind = kind;
        this.picker = picker;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        MaterialTimePicker picker = this.picker;
        switch (kind) {
            case 0:
                Iterator it = picker.F0.iterator();
                while (it.hasNext()) {
                    View.OnClickListener listener = (View.OnClickListener)it.next();
                    listener.onClick(view);
                }
                // The dismiss comes after the loop, so each listener runs while the picker is
                // still showing.
                picker.dismiss();
                break;
            default:
                picker.Y0 = picker.Y0 == 0?1:0;
                picker.m(picker.V0);
                break;
        }
    }
}
