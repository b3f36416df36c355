/*
 * Receives the day chosen in the supplier report's date picker and keeps it as a pending end of
 * the range, also formatting it into the matching dialog label with the fragment's dateFormat.
 * ProveedorDateRangeListener commits the pending pair on Accept.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.ViewHelper;

class ProveedorDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final ReporteTopProveedor fragment;

    public final TextView startDate;

    public final TextView endDate;

    public final Calendar[] calendarios;

    public ProveedorDateSetListener(ReporteTopProveedor fragment, TextView startDate, Calendar[] calendarios,
                                 TextView endDate){
        this.fragment = fragment;
        this.startDate = startDate;
        this.calendarios = calendarios;
        this.endDate = endDate;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Callbacks are ignored unless the picker is on screen.
        if(view.isShown()) {
            GregorianCalendar calendar = new GregorianCalendar(year, month, dayOfMonth);
            // The tag set by showWithTag picks the slot. Tag 1 writes slot 0 and the start label,
            // tag 2 writes slot 1 and the end label, and any other tag changes nothing.
            if(((Integer)view.getTag())==1) {
                ViewHelper.formatDate(calendar, this.fragment.dateFormat, this.startDate);
                this.calendarios[0] = calendar;
            } else if(((Integer)view.getTag())==2) {
                ViewHelper.formatDate(calendar, this.fragment.dateFormat, this.endDate);
                this.calendarios[1] = calendar;
            }

        }
    }
}
