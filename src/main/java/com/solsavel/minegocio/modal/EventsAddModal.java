/*
 * Collects a description and a time for a caller-supplied Calendar and returns them through
 * OnDone. showForDate stores the Calendar and listener, clears the description and shows the time.
 * The plus and minus buttons change that same Calendar object in place, and accept hands it back
 * to setOnDone. The eliminar-id button, which calls setOnDelete, is hidden by every showForDate.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solsavel.minegocio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.ViewHelper;

public class EventsAddModal extends AlertDialog implements View.OnClickListener {
    public final FloatingActionButton doneButton;
    public final EditText descriptionInput;
    public final TextView timeView;
    public Calendar calendar;
    public OnDone onDoneListener;
    /**
     * HH:mm with Locale.US gives a 24-hour time with ASCII digits, for example 09:05.
     */
    public final SimpleDateFormat timeFormat;

    public interface OnDone {
        void setOnDelete();
        void setOnDone(String description, Calendar calendar);
    }

    public EventsAddModal(Context context) {
        super(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.modal_events_add, null, false);
        descriptionInput = view.findViewById(R.id.modal_evento_descripcion);
        timeView = view.findViewById(R.id.modal_evento_tiempo);

        view.findViewById(R.id.modal_evento_aceptar).setOnClickListener(this);
        view.findViewById(R.id.modal_evento_tiempo_suma).setOnClickListener(this);
        view.findViewById(R.id.modal_evento_tiempo_resta).setOnClickListener(this);

        doneButton = view.findViewById(R.id.modal_evento_eliminar);
        doneButton.setOnClickListener(this);

        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        super.setView(view);
    }

    public final void showForDate(Calendar calendar, OnDone onDoneListener) {
        this.onDoneListener = onDoneListener;
        // Kept by reference, so minute changes reach the caller's object; EventsDetailModal passes
        // a clone so its own date stays unchanged.
        this.calendar = calendar;
        // The dialog is reused, so the previous description is cleared.
        descriptionInput.setText("");
        doneButton.setVisibility(View.GONE);
        ViewHelper.formatDate(this.calendar, timeFormat, timeView);
        super.show();
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.modal_evento_aceptar:
                // Dismisses before calling back; with no listener the entered text is discarded.
                super.dismiss();
                if (onDoneListener != null)
                    onDoneListener.setOnDone(ViewHelper.getTrimmedText(descriptionInput), calendar);
                break;
            case R.id.modal_evento_tiempo_suma:
                // Minutes wrap around within the same hour
                if (calendar.get(Calendar.MINUTE) + 1 < 60)
                    calendar.add(Calendar.MINUTE, 1);
                else
                    calendar.set(Calendar.MINUTE, 0);
                ViewHelper.formatDate(calendar, timeFormat, timeView);
                break;
            case R.id.modal_evento_tiempo_resta:
                // Minus mirrors plus: at 10:00 it sets 10:59 rather than stepping back to 9:59,
                // because set leaves the hour alone while add would borrow from it.
                if (calendar.get(Calendar.MINUTE) - 1 >= 0)
                    calendar.add(Calendar.MINUTE, -1);
                else
                    calendar.set(Calendar.MINUTE, 59);
                ViewHelper.formatDate(calendar, timeFormat, timeView);
                break;
            case R.id.modal_evento_eliminar:
                super.dismiss();
                if (onDoneListener != null)
                    onDoneListener.setOnDelete();
                break;
        }
    }

}
