/*
 * Handles the three clicks of the supplier report's change-dates dialog. The start and end fields
 * open the shared date picker tagged 1 or 2, and Accept commits the pending dates. The pending
 * values live in calendarios, an array shared with ProveedorDateSetListener, which writes each
 * pick into it. The fragment's startCalendar and endCalendar change only on Accept.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;

import java.util.Calendar;
import unnamed.DatePickerHelper;


class ProveedorDateRangeListener implements View.OnClickListener {

    public final ReporteTopProveedor fragment;

    public final DatePickerDialog datePicker;

    public final Calendar[] calendarios;

    public final AlertDialog alertDialog;

    public ProveedorDateRangeListener(ReporteTopProveedor fragment, DatePickerDialog datePicker, Calendar[] calendarios,
                                 AlertDialog alertDialog){
        this.fragment = fragment;
        this.datePicker = datePicker;
        this.calendarios = calendarios;
        this.alertDialog = alertDialog;

    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()){
            case R.id.vista_fecha_inicial:
                // The picker is moved to the pending start date only once a range has been
                // accepted; before that it opens on the date it already holds.
                if(this.fragment.startCalendar!=null){
                    this.datePicker.getDatePicker().updateDate(calendarios[0].get(Calendar.YEAR),
                            calendarios[0].get(Calendar.MONTH), this.calendarios[0].get(Calendar.DATE));
                }
                DatePickerHelper.showWithTag(1, this.datePicker.getDatePicker(), this.datePicker);
                break;
            case R.id.vista_fecha_final:
                if(this.fragment.endCalendar!=null){
                    this.datePicker.getDatePicker().updateDate(this.calendarios[1].get(Calendar.YEAR),
                            this.calendarios[1].get(Calendar.MONTH), this.calendarios[1].get(Calendar.DATE));
                }
                DatePickerHelper.showWithTag(2, this.datePicker.getDatePicker(), this.datePicker);
                break;
            case R.id.boton_aceptar:
                // after is strict, so equal dates pass as a one-day range. A start later than the
                // end shows a toast and leaves the dialog open.
                if(this.calendarios[0].after(this.calendarios[1])){
                    Toast.makeText(this.fragment.getActivity(), R.string.fecha_invalida, Toast.LENGTH_LONG).show();
                    return;
                }
                // The fragment now holds the same Calendar objects as the array slots, and a later
                // pick puts a new object into a slot.
                this.fragment.startCalendar = this.calendarios[0];
                this.fragment.endCalendar = this.calendarios[1];

                String from = this.fragment.dateFormat.format(this.fragment.startCalendar.getTime());
                String until = this.fragment.dateFormat.format(this.fragment.endCalendar.getTime());

                // The header labels are set here, before the load starts.
                this.fragment.startDateView.setText(from);
                this.fragment.endDateView.setText(until);

                // Each Accept starts a new load of the fragment's inner task with the formatted
                // strings as the range, then closes the dialog.
                this.fragment.new ThreadBackgroundDataBase(from, until).execute();
                this.alertDialog.dismiss();
                break;
            default:
        }
    }
}
