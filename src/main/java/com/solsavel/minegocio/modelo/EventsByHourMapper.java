/*
 * Turns each grouped row from EventsByHour.countByHour into an EventsByHour, with a parsed time
 * and a label built from the "total" string resource and the row count. The cursor must already be
 * on a row, because the loop reads before it moves.
 */
package com.solsavel.minegocio.modelo;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.FechaHoraFormato;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

class EventsByHourMapper implements BD_MiNegocio.RequestSearchObject {
    final Context context;

    EventsByHourMapper(final Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Object requestBDObject(@NonNull Cursor c) {
        String labelText;
        String timeText;
        FechaHoraFormato fhf = new FechaHoraFormato();
        List list = new ArrayList();
        do {
            labelText = ViewHelper.concat4("  ", context.getString(R.string.total), ": ", String.valueOf(c.getInt(c.getColumnIndexOrThrow("num_eventos"))));
            // res is only the leading part of fecha, so ":00" is appended to give parseDateTime a
            // full date-time text to read.
            timeText = c.getString(c.getColumnIndexOrThrow("res"))+":00";
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(fhf.parseDateTime(timeText));
            EventsByHour eventsByHour = new EventsByHour();
            eventsByHour.calendar = cal1;
            eventsByHour.label = labelText;
            list.add(eventsByHour);
        } while(c.moveToNext());
        return list;
    }
}
