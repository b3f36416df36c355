/*
 * Applies a time picked in a time dialog to a shared Calendar and shows it in the sale's hour
 * field, whose tag then holds that same Calendar.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

import unnamed.ViewHelper;

class HoraTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    public final AgregarVenta venta;
    public final Calendar calendario;

    public HoraTimeSetListener(AgregarVenta venta, Calendar calendar) {
        this.venta = venta;
        this.calendario = calendar;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // Skipped when the picker view is not shown, so such a callback leaves the stored time
        // unchanged.
        if (timePicker.isShown()) {
            this.calendario.set(Calendar.HOUR_OF_DAY, hour);
            this.calendario.set(Calendar.MINUTE, minute);
            // Seconds are zeroed so the stored time is exact to the minute.
            this.calendario.set(Calendar.SECOND, 0);
            this.venta.txtHora.setTag(this.calendario);
            ViewHelper.formatDate(this.calendario, this.venta.formatoHora, this.venta.txtHora);
        }
    }
}
