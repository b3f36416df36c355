/*
 * Validates the expiry date picked for a quotation and writes the outcome into owner.fechaView
 * using owner.fechaFormat. A pick before today or past the 31-day limit is replaced by the nearer
 * bound, and a toast tells the user which bound applied.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import com.solsavel.minegocio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.ViewHelper;

class ExpiryDateListener implements DatePickerDialog.OnDateSetListener {
    public final AddCotizacion owner;

    public ExpiryDateListener(AddCotizacion owner) {
        this.owner = owner;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        SimpleDateFormat dateTitleDateFormat = owner.fechaFormat;
        // Picks from a picker that is not shown are ignored, and fechaView keeps its text.
        if (view.isShown()) {
            Calendar dateMax = Calendar.getInstance();
            // The pick is set to 23:59:59, so today still counts as valid; for example, picking
            // today at 15:00 gives today at 23:59:59, which is after now.
            GregorianCalendar selectedDate = new GregorianCalendar(year, month, dayOfMonth, 23, 59, 59);
            if (selectedDate.before(dateMax)) {
                // At this point dateMax still holds the current time, so a past pick is replaced
                // by today's date.
                owner.fechaView.setText(dateTitleDateFormat.format(dateMax.getTime()));
                Toast.makeText(owner.getActivity(), R.string.fecha_min_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // At 10:00 on day D the limit is 10:00 on D+31, so D+30 is
            // the last day accepted.
            dateMax.add(Calendar.DATE, 31);
            if (selectedDate.after(dateMax)) {
                owner.fechaView.setText(dateTitleDateFormat.format(dateMax.getTime()));
                Toast.makeText(owner.getActivity(), R.string.fecha_max_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // An accepted date goes through ViewHelper.formatDate with the same format and view.
            ViewHelper.formatDate(selectedDate, dateTitleDateFormat, owner.fechaView);
        }
    }
}
