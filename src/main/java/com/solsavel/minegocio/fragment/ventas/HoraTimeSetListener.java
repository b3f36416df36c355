package com.solsavel.minegocio.fragment.ventas;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

import unnamed.ViewHelper;

/**
 * Applies the picked time to the shared calendar and shows it in txtHora.
 */
class HoraTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    public final AgregarVenta this$0;
    public final Calendar val$calendario;

    public HoraTimeSetListener(AgregarVenta this$0, Calendar calendar) {
        this.this$0 = this$0;
        this.val$calendario = calendar;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // Ignores the callback unless the picker is on screen.
        if (timePicker.isShown()) {
            // Fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND. Seconds are reset to 0 so
            // the stored time has no leftover seconds.
            this.val$calendario.set(11, hour);
            this.val$calendario.set(12, minute);
            this.val$calendario.set(13, 0);
            // The tag keeps the Calendar itself, not the formatted text.
            this.this$0.txtHora.setTag(this.val$calendario);
            ViewHelper.formatDate(this.val$calendario, this.this$0.formatoHora, this.this$0.txtHora);
        }
    }
}
