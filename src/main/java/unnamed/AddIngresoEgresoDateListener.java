/*
 * Validates a date chosen in a date picker dialog against an upper bound and a lower bound 31 days
 * earlier. When the date falls outside, it shows a short toast and stops. Otherwise it writes the
 * date into the fragment's fecha view through ViewHelper.formatDate, using the fragment's date
 * format.
 */
package unnamed;

import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.cuenta_nominal.AddIngresoEgreso;

import java.util.Calendar;

/**
 * DatePickerDialog.OnDateSetListener for the AddIngresoEgreso fecha picker.
 * Handles date validation and updates the fecha TextView.
 */
public final class AddIngresoEgresoDateListener implements android.app.DatePickerDialog.OnDateSetListener {
    public final AddIngresoEgreso fragment;

    public AddIngresoEgresoDateListener(AddIngresoEgreso fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDateSet(android.widget.DatePicker datePicker, int year, int month, int day) {
        // Callbacks that arrive while the picker view is not shown are dropped.
        if (datePicker.isShown()) {
            java.util.GregorianCalendar gregorianCalendar = new java.util.GregorianCalendar(year, month, day);
            // Only dates from the last 31 days up to the end of today are accepted.
            java.util.Calendar calendar = CalendarFactory.createWithFields(11, 23, 12, 59);
            calendar.set(Calendar.SECOND, 59);
            if (gregorianCalendar.after(calendar)) {
                Toast.makeText(fragment.getActivity(), R.string.fecha_no_menor_hoy, Toast.LENGTH_SHORT).show();
                return;
            }
            // The same calendar is reused, so the lower bound keeps the upper bound's time of day
            // while the picked date sits at midnight; the day exactly 31 days back is therefore
            // rejected whenever that time is after midnight.
            calendar.add(Calendar.DATE, -31);
            if (gregorianCalendar.before(calendar)) {
                Toast.makeText(fragment.getActivity(), R.string.fecha_no_mayor_hoy, Toast.LENGTH_SHORT).show();
                return;
            }
            android.widget.TextView textView = fragment.fechaView;
            ViewHelper.formatDate(gregorianCalendar, fragment.dateFormat, textView);
        }
    }
}
