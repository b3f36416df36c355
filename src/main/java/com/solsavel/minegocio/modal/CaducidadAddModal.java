/*
 * Collects an expiry entry in two steps. openPicker opens a date picker set to today, and
 * onDateSet formats the chosen date and opens the shared note dialog. When the note is done, the
 * listener stored by openPicker receives both the note and the date.
 */
package com.solsavel.minegocio.modal;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.FechaHoraFormato;

import java.util.Calendar;

/**
 * Asks for an expiry date and then a note, and hands both to the caller (the date as FechaHoraFormato
 * text).
 */
public class CaducidadAddModal implements DatePickerDialog.OnDateSetListener {

    public interface OnDone {
        void setOnDone(String comentario, String fecha);
    }

    public final Context context;
    public final SimpleTextoModal textoModal;
    /**
     * Kept as a field because the date callback arrives later; each openPicker call replaces the
     * previous listener.
     */
    public OnDone listener;

    public CaducidadAddModal(Context context) {
        this.context = context;
        this.textoModal = new SimpleTextoModal(context);
        this.textoModal.setMaxLength(200);
        this.textoModal.setHintText(context.getString(R.string.word_notes));
    }

    public final void openPicker(OnDone listener) {
        this.listener = listener;
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(context, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The picker's month is zero-based like Calendar's, so it passes straight through, while
        // the time of day stays that of the moment the date was set.
        calendar.set(year, month, dayOfMonth);
        final String fecha = new FechaHoraFormato().formatDateTime(calendar);
        // The note dialog starts empty on every date, and the date string is captured so the note
        // callback can pass it along.
        textoModal.showForResult("", new SimpleTextoModal.OnDone() {
            @Override
            public void setOnDone(String comentario) {
                listener.setOnDone(comentario, fecha);
            }
        });
    }
}
