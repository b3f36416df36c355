/*
 * Writes the hour and minute chosen in a time picker dialog into a shared Calendar, then shows it
 * in the fragment's hora view using its time format.
 */
package unnamed;

import com.solsavel.minegocio.fragment.cuenta_nominal.AddIngresoEgreso;

import java.util.Calendar;

/**
 * TimePickerDialog.OnTimeSetListener for the AddIngresoEgreso hora picker.
 * Sets the chosen time on the calendar and updates the hora TextView.
 */
public final class AddIngresoEgresoTimeListener implements android.app.TimePickerDialog.OnTimeSetListener {
    public final AddIngresoEgreso fragment;
    /**
     * The caller's calendar is changed in place, so its date part is kept and the caller sees the
     * new time.
     */
    public final Calendar calendar;

    public AddIngresoEgresoTimeListener(AddIngresoEgreso fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public final void onTimeSet(android.widget.TimePicker timePicker, int hour, int minute) {
        if (timePicker.isShown()) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // Seconds are zeroed so that a value left over from an earlier time does not carry
            // into the result.
            calendar.set(Calendar.SECOND, 0);

            android.widget.TextView textView = fragment.horaView;
            ViewHelper.formatDate(calendar, fragment.timeFormat, textView);
        }
    }
}
