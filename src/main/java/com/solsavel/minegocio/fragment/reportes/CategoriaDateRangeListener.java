/*
 * Handles clicks in the date range dialog built by ReporteCategoria. The start and end labels open
 * one shared date picker, and the confirm button applies the range. It shares the dates array with
 * CategoriaDateSetListener, which fills slots 0 and 1 as the user picks. A range is copied into
 * the fragment only when it is confirmed and in order. The fragment then shows it in its header
 * and starts a fresh ThreadBackgroundDataBase query before the dialog is dismissed.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;

import java.util.Calendar;

import unnamed.DatePickerHelper;

class CategoriaDateRangeListener implements View.OnClickListener {

    public final ReporteCategoria fragment;

    public final DatePickerDialog datePickerDialog;

    public final Calendar[] calendars;

    public final AlertDialog alertDialog;

    public CategoriaDateRangeListener(ReporteCategoria fragment, DatePickerDialog datePickerDialog, Calendar[] calendars, AlertDialog alertDialog) {
        super();
        this.fragment = fragment;
        this.datePickerDialog = datePickerDialog;
        this.calendars = calendars;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fecha_inicial_dialog: {
                if(fragment.startCalendar != null) {
                    // Preloads the picker with the date pending in slot 0, so it opens on the
                    // start currently chosen in the dialog rather than on its initial date.
                    datePickerDialog.getDatePicker().updateDate(
                            calendars[0].get(Calendar.YEAR),
                            calendars[0].get(Calendar.MONTH),
                            calendars[0].get(Calendar.DAY_OF_MONTH)
                    );
                }
                // The tag value 1 is the one CategoriaDateSetListener reads to send the picked
                // date to the start label and slot 0; the 2 below sends it to the end label and
                // slot 1.
                DatePickerHelper.showWithTag(1, datePickerDialog.getDatePicker(), datePickerDialog);
                break;
            }
            case R.id.tv_fecha_final_dialog: {
                if(fragment.endCalendar != null) {
                    datePickerDialog.getDatePicker().updateDate(
                            calendars[1].get(Calendar.YEAR),
                            calendars[1].get(Calendar.MONTH),
                            calendars[1].get(Calendar.DAY_OF_MONTH)
                    );
                }
                DatePickerHelper.showWithTag(2, datePickerDialog.getDatePicker(), datePickerDialog);
                break;
            }
            case R.id.confirmar_seleccion_fechas: {
                // Calendar.after compares full instants, so a start on the same day as the end
                // passes. A start later than the end only shows a toast and leaves the dialog open
                // for correction.
                if(calendars[0].after(calendars[1])) {

                    int duracion = Toast.LENGTH_LONG;
                    Toast.makeText(fragment.getActivity(), R.string.msg_fecha_inicial_menor_que_la_final, duracion).show();

                } else {
                    fragment.startCalendar = calendars[0];
                    fragment.endCalendar = calendars[1];
                    String fechaInicial = fragment.dateFormat.format(fragment.startCalendar.getTime());
                    String fechaFinal = fragment.dateFormat.format(fragment.endCalendar.getTime());
                    fragment.startDateView.setText(fechaInicial);
                    fragment.endDateView.setText(fechaFinal);
                    // The new query gets the same yyyy-MM-dd strings now shown in the header, and
                    // the dialog closes only after the query has been started.
                    fragment.new ThreadBackgroundDataBase(fechaInicial, fechaFinal).execute();
                    alertDialog.dismiss();
                }
                break;
            }
            default:
                break;
        }
    }
}
