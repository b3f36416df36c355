/*
 * Records a payment on an event. showForEvent presets a date picker, a time picker and the amount
 * from the Evento, then opens the date picker. Choosing a date opens the time picker, and choosing
 * a time writes the formatted date-time to dateTimeText, keeps the Calendar as that view's tag and
 * shows this dialog. The accept button checks the amount and returns the date-time, amount and a
 * fixed note through OnDone. The pickers, text views and formatters are public fields that must be
 * assigned before showForEvent runs.
 */
package com.solsavel.minegocio.modal;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.CalendarFactory;

/**
 * Modal para realizar un pago a un evento
 */
public class PagoEventoAddModal extends AlertDialog implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    public TextView dateTimeText;
    public EditText amountField;
    public DatePickerDialog dateDialog;
    public TimePickerDialog timeDialog;
    public FechaHoraFormato dateTimeFormat;
    public FormatoDecimal decimalFormat;
    public PagoEventoAddModal.OnDone onDone;

    public PagoEventoAddModal(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showForEvent(Evento evento, PagoEventoAddModal.OnDone onDone ) {
        final EditText amountField = this.amountField;
        final DatePickerDialog dateDialog = this.dateDialog;
        this.onDone = onDone;

        /**
         * Previamente se asigna la fecha calendarizada del evento.
         */
        Calendar calendar = CalendarFactory.createWithFields(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);

        // The event's stored date-time, parsed with dateTimeFormat, replaces the default calendar.
        if (evento != null) {
            calendar.setTime( this.dateTimeFormat.parseDateTime( evento.getFecha() ) );
        }

        dateDialog.getDatePicker().updateDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        this.timeDialog.updateTime(
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
        );
        /**
         * Previamente se añade la cantidad del evento si lo hay.
         */
        if(evento != null) {
            // An event whose pago is null leaves the amount field as it was; only a missing event
            // clears it.
            if (evento.getPago() != null) {
                amountField.setText(this.decimalFormat.format.format(
                        evento.getPago().floatValue()
                ));
            }
        } else {
            amountField.getText().clear();
        }

        dateDialog.show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        final TimePickerDialog timeDialog = this.timeDialog;

        // The time picker opens only while the date picker is on screen.
        if (!datePicker.isShown()) return;
        timeDialog.show();
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        final TextView dateTimeText = this.dateTimeText;
        final DatePickerDialog dateDialog = this.dateDialog;

        if (!timePicker.isShown()) return;

        // The hour and minute are read from the picker itself rather than taken from the callback
        // arguments.
        hour = timePicker.getHour();
        minute = timePicker.getMinute();

        // DatePicker months and GregorianCalendar months both count from 0, so the month passes
        // straight through.
        Calendar dateTime = new GregorianCalendar(
                dateDialog.getDatePicker().getYear(),
                dateDialog.getDatePicker().getMonth(),
                dateDialog.getDatePicker().getDayOfMonth(),
                hour,
                minute);

        dateTimeText.setText( dateTimeFormat.dateTimeFormat.format(dateTime.getTime()) );
        // onClick reads this Calendar back from the tag, and only this method sets it.
        dateTimeText.setTag(dateTime);

        super.show();
    }

    @Override
    public void onClick(View view) {
        final EditText amountField = this.amountField;

        switch (view.getId()) {
            case R.id.pagoEventoAddModal_buttonAceptar :
                // A blank amount shows a toast and leaves the dialog open.
                if ( ValidarInput.isBlank( amountField.getText().toString() ) ) {
                    Toast.makeText(this.getContext(), R.string.modal_input_notempty, Toast.LENGTH_SHORT).show();
                    break;
                }

                float pago;
                try {
                    // Float.parseFloat accepts "12.5" but rejects "12,5" or "abc", which show the
                    // invalid-value toast instead.
                    pago = Float.parseFloat(amountField.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(this.getContext(), R.string.msj_valor_invalido, Toast.LENGTH_SHORT).show();
                    break;
                }

                /**
                 * Pedir como respuesta la fecha, cantidad y comentario.
                 */
                this.onDone.setOnDone(
                        this.dateTimeFormat.formatDateTime( (Calendar) this.dateTimeText.getTag() ),
                        pago,
                        this.getContext().getString(R.string.calendar_valued)
                );

                // The dialog closes only after OnDone has received a valid amount.
                super.dismiss();
                break;
        }
    }

    public interface OnDone {
        void setOnDone(String dateTime, Float pago, String nota);
    }
}
