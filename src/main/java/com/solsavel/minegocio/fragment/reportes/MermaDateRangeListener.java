/*
 * Handles clicks in the change-dates dialog. The two date fields open one shared DatePickerDialog,
 * with a tag that says which end of the range is being picked, and Apply checks the range and then
 * uses it. The calendars array is the same two-slot array that MermaDateSetListener fills: slot 0
 * holds the start and slot 1 the end. The owner's startDate and endDate change only when Apply
 * passes its check.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;

import java.text.DateFormat;
import java.util.Calendar;

import unnamed.DatePickerHelper;

class MermaDateRangeListener implements View.OnClickListener {
  public final ReporteMerma owner;
  public final DatePickerDialog picker;
  public final Calendar[] calendars;
  public final AlertDialog dialog;

  public MermaDateRangeListener(ReporteMerma owner, DatePickerDialog picker, Calendar[] calendars,
                        AlertDialog dialog) {
    this.owner = owner;
    this.picker = picker;
    this.calendars = calendars;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    ReporteMerma owner = this.owner;
    DateFormat dateFormat = owner.dateFormat;
    switch (v.getId()) {
      case R.id.time_inicial:
        // The picker moves to the pending start only when the fragment already has a start date;
        // otherwise it keeps the date it was created with.
        if (owner.startDate != null) {
          picker.getDatePicker().updateDate(calendars[0].get(Calendar.YEAR), calendars[0].get
              (Calendar.MONTH), calendars[0].get(Calendar.DATE));
        }
        DatePickerHelper.showWithTag(1, this.picker.getDatePicker(), this.picker);
        break;
      case R.id.time_final:
        if (owner.endDate != null) {
          picker.getDatePicker().updateDate(calendars[1].get(Calendar.YEAR), calendars[1].get
              (Calendar.MONTH), calendars[1].get(Calendar.DATE));
        }
        DatePickerHelper.showWithTag(2, this.picker.getDatePicker(), this.picker);
        break;
      case R.id.aplicar:
        // The check uses after(), so equal instants pass and a one-day range is allowed. On
        // failure the dialog stays open with its pending values.
        if (calendars[0].after(calendars[1])) {
          Toast.makeText(owner.getActivity(), R.string.fecha_inicial_despues_de_final, Toast.LENGTH_LONG).show();
          return;
        }

        // The pending Calendar objects themselves become the applied range.
        owner.startDate = calendars[0];
        owner.endDate = calendars[1];
        String startText = dateFormat.format(owner.startDate.getTime());
        String endText = dateFormat.format(owner.endDate.getTime());
        // The reload gets both ends as yyyy-MM-dd strings, and MermaLoadTask also writes those
        // strings into the header labels.
        new MermaLoadTask(owner, startText, endText).execute();

        // The dialog closes only after a valid range has been applied and its load started.
        dialog.dismiss();
        break;
    }

  }
}
