/*
 * Receives each date chosen in the shared picker and writes it to the dialog label and array slot
 * selected by the picker's tag. The fragment's own start and end calendars stay untouched until
 * the range is confirmed.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.ViewHelper;

class CategoriaDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final ReporteCategoria fragment;

    public final TextView startView, endView;

    public final Calendar[] calendars;

    public CategoriaDateSetListener(ReporteCategoria fragment, TextView startView, Calendar[] calendars, TextView endView) {
        super();
        this.fragment = fragment;
        this.startView = startView;
        this.calendars = calendars;
        this.endView = endView;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Skips callbacks that arrive while the picker is not on screen.
        if(view.isShown()) {
            // Creates a new calendar at midnight of the picked day and replaces the slot with it.
            // The slot first holds the fragment's own calendar, so mutating that calendar would
            // change the applied range even if the dialog were abandoned.
            Calendar gc = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            // la etiqueta del selector indica que fecha se edita: 1 = inicial, 2 = final
            if(((Integer) view.getTag()) == 1) {
                ViewHelper.formatDate(gc, fragment.dateFormat, startView);
                calendars[0] = gc;
            } else if(((Integer) view.getTag()) == 2) {
                ViewHelper.formatDate(gc, fragment.dateFormat, endView);
                calendars[1] = gc;
            }
        }
    }
}
