/*
 * Edits one payroll payment of an employee in a dialog, either creating a new one or changing an
 * existing one. The caller assigns the public view, picker, format and list-modal fields, then
 * calls showWithPagoNomina. That method resets the form to the current moment and fills it from
 * the payment or, for a new one, from the employee's salary. Clicks route through onClick, and the
 * pickers write back through onDateSet and onTimeSet. The payment-method field keeps the chosen
 * FormaPago in its tag, and save or delete go through Empleado or the database before calling the
 * SetPagoNomina listener.
 */
package com.solsavel.minegocio.modal;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.Empleado;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.PagoNomina;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;
import unnamed.ContentValuesHelper;

public class PagoNominaModal extends AlertDialog implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    public Empleado empleado;
    public PagoNomina pagoNomina;

    public SetPagoNomina listener;

    public TextView dateText;
    public TextView timeText;
    public EditText amountEdit;
    public TextView formaPagoText;
    public EditText descriptionEdit;

    public TimePickerDialog timePicker;
    public DatePickerDialog datePicker;
    public FormaPagoListModal formaPagoList;

    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public FormatoDecimal formatoDecimal;

    public PagoNominaModal(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * A null pagoNomina means a new payment, while empleado and setPagoNomina are dereferenced
     * later, so both must be non-null; every field is reset first so values from an earlier use of
     * the same dialog do not carry over.
     */
    public void showWithPagoNomina(final Empleado empleado, final PagoNomina pagoNomina, final SetPagoNomina setPagoNomina) {
        this.empleado = empleado;
        this.pagoNomina = pagoNomina;
        listener = setPagoNomina;

        final Calendar calendar = Calendar.getInstance();

        ViewHelper.formatDate(calendar, dateFormat, dateText);
        ViewHelper.formatDate(calendar, timeFormat, timeText);
        amountEdit.getText().clear();
        formaPagoText.setText("");
        // Save reads the payment method from the tag, not from the visible text, so the tag must
        // be cleared together with the text.
        formaPagoText.setTag(null);
        descriptionEdit.getText().clear();

        datePicker.getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        if (pagoNomina != null) {
            // Save joins date and time with exactly two spaces, so a value of the form
            // year-month-day, two spaces, hour:minute splits into two parts; any other shape falls
            // to the else branch and the whole string is shown as the date.
            final String[] splitFecha = pagoNomina.fecha.split(" {2}");
            if (splitFecha.length > 1) {
                dateText.setText(splitFecha[0]);
                timeText.setText(splitFecha[1]);
                try {
                    final String[] fechaSplit = splitFecha[0].split("-");
                    if (fechaSplit.length == 3) {
                        // The picker month is zero-based, so a stored month part of 05 becomes 4;
                        // a non-numeric part throws and is only logged, leaving the pickers on the
                        // current moment while the text views keep the stored strings.
                        datePicker.getDatePicker().updateDate(Integer.parseInt(fechaSplit[0]),Integer.parseInt(fechaSplit[1])-1,Integer.parseInt(fechaSplit[2]));
                    }
                    final String[] horaSplit = splitFecha[1].split(":");
                    if (horaSplit.length == 2) {
                        timePicker.updateTime(Integer.parseInt(horaSplit[0]),Integer.parseInt(horaSplit[1]));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                dateText.setText(pagoNomina.fecha);
            }

            amountEdit.setText(formatoDecimal.format.format(pagoNomina.pago));
            if (pagoNomina.formaPago != null) {
                formaPagoText.setText(pagoNomina.formaPago.getNombre());
                formaPagoText.setTag(pagoNomina.formaPago);
            }
            descriptionEdit.setText(pagoNomina.descripcion);
        } else {
            if (empleado.getSalario() != null) {
                amountEdit.setText(formatoDecimal.format.format(empleado.getSalario().floatValue()));
            }
        }

        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modal_pagonomina_fecha: datePicker.show(); break;
            case R.id.modal_pagonomina_hora: timePicker.show(); break;
            case R.id.modal_pagonomina_formapago_borrar: formaPagoText.setText(""); formaPagoText.setTag(null); break;
            case R.id.modal_pagonomina_formapago:
                formaPagoList.showForListener(new FormaPagoListModal.OnFormaPagoListener() {
                    @Override
                    public void editFormaPago(FormaPago formaPago) {

                    }

                    @Override
                    public void selectFormaPago(FormaPago formaPago) {
                        TextView textView = formaPagoText;
                        textView.setText(formaPago.getNombre());
                        textView.setTag(formaPago);
                    }
                });
                break;
            case R.id.btn_guardar:
                final EditText amountEdit = this.amountEdit;

                // The Float.parseFloat calls below rely on this check; on failure the dialog stays
                // open.
                if (!ValidarInput.isNumeric(amountEdit.getText().toString())) {
                    Toast.makeText(getContext(), R.string.msj_ingrese_valor_numerico, Toast.LENGTH_SHORT).show();
                    break;
                }

                if (pagoNomina == null) {
                    // New payments carry id -1 here; date and time are rejoined with two spaces so
                    // showWithPagoNomina can split them again.
                    final PagoNomina nwPagoNomina = new PagoNomina(-1L,Float.parseFloat(amountEdit.getText().toString()),dateText.getText().toString()+"  "+timeText.getText().toString(),(formaPagoText.getTag() instanceof FormaPago? (FormaPago) formaPagoText.getTag() : null),descriptionEdit.getText().toString());

                    // The dialog closes and the listener is told only when addPago reports
                    // success; otherwise a toast appears and the form stays for another try.
                    if (empleado.addPago(getContext(),nwPagoNomina)) {
                        super.dismiss();
                        listener.OnPagoNomina(nwPagoNomina);
                    } else Toast.makeText(getContext(), R.string.error_recurrente, Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("traza", "update pagonimiva");
                    final String fecha = dateText.getText().toString()+"  "+timeText.getText().toString();
                    final float monto = Float.parseFloat(amountEdit.getText().toString());
                    final FormaPago formaPago = formaPagoText.getTag() instanceof FormaPago? (FormaPago) formaPagoText.getTag() : null;
                    final String descripcion = descriptionEdit.getText().toString();

                    // Editing writes straight to the empleado_nomina row keyed by the payment's
                    // id; a missing payment method is stored as id 0.
                    ContentValues values = ContentValuesHelper.contentValuesOf("fecha", fecha);
                    values.put("pago", monto);
                    if (formaPago == null) {
                        values.put("id_forma_pago", 0);
                    } else {
                        values.put("id_forma_pago", formaPago.getId());
                    }
                    values.put("descripcion", descripcion);
                    String where = ViewHelper.concat2("id=", String.valueOf(pagoNomina.id));

                    // The in-memory PagoNomina changes only after a positive row count, so a
                    // failed update leaves the object as it was; on success the listener gets that
                    // same, now updated object.
                    if (new BD_MiNegocio(getContext()).updateRows("empleado_nomina", values, where) > 0) {
                        pagoNomina.fecha = fecha;
                        pagoNomina.pago = monto;
                        pagoNomina.formaPago = formaPago;
                        pagoNomina.descripcion = descripcion;
                        super.dismiss();
                        listener.OnPagoNomina(pagoNomina);
                    } else Toast.makeText(getContext(), R.string.error_recurrente, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.modal_pagonomina_eliminar:
                // The editor closes before the confirmation is shown; for a new, unsaved payment,
                // delete only closes the dialog.
                super.dismiss();

                if (pagoNomina == null) break;
                Mensaje.showConfirm(getContext(), null, R.string.msj_confirmar_borrar_pagonimina, new Mensaje.TaskPostMsj() {
                    @Override
                    public void postMsj() {
                        if (empleado.deletePago(getContext(),pagoNomina.id)) {
                            PagoNominaModal.super.dismiss();
                            // After a successful delete the listener gets the same callback as for
                            // a save, carrying the removed payment.
                            listener.OnPagoNomina(pagoNomina);
                        } else Toast.makeText(getContext(), R.string.error_recurrente, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The date label changes only while the picker's view is shown.
        if (!view.isShown()) return;

        ViewHelper.formatDate(new GregorianCalendar(year,month,dayOfMonth), dateFormat, dateText);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (!timePicker.isShowing()) return;

        // The calendar is built from just the hour and minute and formatted with timeFormat, so
        // the label matches the text that save appends after the date.
        ViewHelper.formatDate(CalendarFactory.createWithFields(Calendar.HOUR_OF_DAY, hourOfDay, Calendar.MINUTE, minute), timeFormat, timeText);
    }

    public interface SetPagoNomina {
        void OnPagoNomina(PagoNomina pagoNomina);
    }
}
