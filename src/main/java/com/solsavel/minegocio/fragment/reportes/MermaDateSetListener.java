/*
 * Receives the day chosen in the shared date picker and stores it as the pending start or end,
 * updating the matching label in the change-dates dialog. It writes only into the two-slot array
 * that MermaDateRangeListener reads on Apply, so the fragment's range is not touched here.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.ViewHelper;

/**
 * Takes the picked day. Tag 1 means start and tag 2 means end, as set by showWithTag in
 * MermaDateRangeListener.
 */
class MermaDateSetListener implements DatePickerDialog.OnDateSetListener {
  public final ReporteMerma owner;
  public final TextView startView;
  public final Calendar[] calendars;
  public final TextView endView;

  public MermaDateSetListener(ReporteMerma owner, TextView startView, Calendar[] calendars, TextView
      endView) {
    this.owner = owner;
    this.startView = startView;
    this.calendars = calendars;
    this.endView = endView;
  }

  @Override
  public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	ReporteMerma owner = this.owner;
    SimpleDateFormat simpleDateFormat = owner.dateFormat;
    if (view.isShown()) {
      // The calendar built from the three fields has a time of midnight. monthOfYear is
      // zero-based, as the Calendar constructor expects.
      GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
      // A tag other than 1 or 2 leaves both slots and both labels as they were.
      if (((Integer) view.getTag()).intValue() == 1) {
        ViewHelper.formatDate(calendar, simpleDateFormat, startView);
        // A new object replaces the slot, so the Calendar it held, which may be the fragment's own
        // startDate, stays unchanged.
        calendars[0] = calendar;
      } else if (((Integer) view.getTag()).intValue() == 2) {
        ViewHelper.formatDate(calendar, simpleDateFormat, endView);
        calendars[1] = calendar;
      }
    }
  }
}
