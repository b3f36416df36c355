/*
 * Turns the date picked in the sales-history dialog into a yyyy-MM-dd string and asks for
 * confirmation with that date in the message. Only the confirm callback starts the deletion.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

class DeleteVentasDateListener implements DatePickerDialog.OnDateSetListener {
    public final Configuracion fragment;

    public DeleteVentasDateListener(Configuracion fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month is zero-based, as GregorianCalendar expects, so month 0 formats as
        // 01. Locale.US keeps the digits ASCII whatever the device language.
        Calendar c = new GregorianCalendar(year, month, dayOfMonth);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = format.format(c.getTime());
        if (!ValidarInput.isBlank(date)) {
            String mensaje = String.format(fragment.getString(R.string.confirmar_eliminar_historial), date);
            Mensaje.showConfirmText(fragment.getActivity(), R.string.eliminar_historial_ventas, mensaje, new DeleteVentasConfirmCallback(this, date));
        }
    }
}
