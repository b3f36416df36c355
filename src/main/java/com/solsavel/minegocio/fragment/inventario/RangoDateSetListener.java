/*
 * Date-set listener for the two fields of a purchase report range. The picker's Integer tag
 * chooses the target: 1 is the start field, 2 is the end field, and any other value is ignored.
 * The picked day is written as yyyy-MM-dd text using the fragment's formatter, and the same day is
 * also kept as a Calendar in that field's tag.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

class RangoDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final HistorialCompras fragment;
    public final TextView desdeView;
    public final TextView hastaView;

    public RangoDateSetListener(HistorialCompras historialCompras, TextView desdeView, TextView hastaView) {
        this.fragment = historialCompras;
        this.desdeView = desdeView;
        this.hastaView = hastaView;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        DateFormat dateFormat = this.fragment.dateFormat;
        // Ignores the call unless the picker is on screen.
        if (datePicker.isShown()) {
            Calendar selectedDate = new GregorianCalendar(year, month, dayOfMonth);
            // The tag must be an Integer; it is set when the picker is opened for one of the two
            // fields.
            if (((Integer) datePicker.getTag()).intValue() == 1) {
                String date = dateFormat.format(selectedDate.getTime());
                this.desdeView.setText(date);
                this.desdeView.setTag(selectedDate);
            } else if (((Integer) datePicker.getTag()).intValue() == 2) {
                String date2 = dateFormat.format(selectedDate.getTime());
                this.hastaView.setText(date2);
                this.hastaView.setTag(selectedDate);
            }
        }
    }
}
