/*
 * Validates a date chosen in a DatePickerDialog for a sale. A date after 23:59:59 of the bound
 * day, or more than 30 days before it, is rejected with a toast. Otherwise the Calendar is stored
 * as the tag of the sale's date text view and shown formatted.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavel.minegocio.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.CalendarFactory;
import unnamed.ViewHelper;

class  DateSetListener implements DatePickerDialog.OnDateSetListener {

    private final AgregarVenta venta;

    public DateSetListener(AgregarVenta venta) {
        this.venta = venta;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Ignores the callback when the picker is not visible on screen.
        if (!view.isShown())
            return;

        // The picked date starts at 00:00:00, and monthOfYear is zero-based, as GregorianCalendar
        // expects.
        GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);

        // The bound is set to 23:59:59 so that midnight of that same day is not after it.
        Calendar today = CalendarFactory.createWithFields(Calendar.HOUR_OF_DAY, 23, Calendar.MINUTE, 59);
        today.set(Calendar.SECOND,59);

        if(calendar.after(today)) {
            Toast.makeText(venta.getActivity(), R.string.error_venta_fecha_futura, Toast.LENGTH_SHORT).show();
            return;
        }

        // The bound moves back 31 days and keeps 23:59:59. For example, 31 May becomes 30 April
        // 23:59:59, so 30 April is rejected and 1 May is the oldest date accepted.
        today.add(Calendar.DATE, -31);

        if(calendar.before(today)) {
            Toast.makeText(venta.getActivity(), R.string.fecha_demasiado_antigua, Toast.LENGTH_SHORT).show();
            return;
        }

        // Actualizamos la fecha guardada en el tag del texto de la fecha
        venta.txtFecha.setTag(calendar);

        // Actualizamos el gui para que muestre al usuario la fecha dada
        TextView txtFecha = venta.txtFecha;
        // The tag keeps the Calendar itself, while the text shows it in venta.formatoFecha.
        ViewHelper.formatDate(calendar,venta.formatoFecha,txtFecha);
    }
}
