/*
 * Rebuilds the report picker's bounds with the DatePickerHelper calls and checks them against a
 * range computed separately with Calendar. The one Calendar c is changed step by step. It is first
 * set up for the max date, then moved a year back for the min date, so the calls must run in this
 * order.
 */
package com.solsavel.minegocio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;

/** The picker bounds the reports set: up to the end of today, back to a year ago at midnight. */
@RunWith(RobolectricTestRunner.class)
public class ReportDateRangeTest {

    @Test
    public void pickerRangeEndsTodayAndStartsAYearBack() {
        // c starts on today's date with hour and minute set to zero.
        Calendar c = CalendarFactory.createWithFields(Calendar.HOUR, 0, Calendar.MINUTE, 0);
        DatePickerDialog dialog = new DatePickerDialog(RuntimeEnvironment.getApplication(), null,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        DatePicker picker = dialog.getDatePicker();
        DatePickerHelper.setFieldsToMaximum(c, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.MINUTE);
        DatePickerHelper.setFieldsToMaximum(c, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
        DatePickerHelper.setFieldAndMinimum(c, Calendar.HOUR_OF_DAY,
                DatePickerHelper.applyMaxDateAndShift(c, picker, Calendar.YEAR, -1, Calendar.HOUR_OF_DAY), Calendar.MINUTE, Calendar.MINUTE);
        DatePickerHelper.setFieldsToMinimum(c, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
        picker.setMinDate(c.getTimeInMillis());

        Calendar today = Calendar.getInstance();
        Calendar end = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        end.add(Calendar.DAY_OF_MONTH, 1);
        // The start of tomorrow minus one millisecond is the last instant of today, for example
        // 23:59:59.999.
        assertEquals(end.getTimeInMillis() - 1, picker.getMaxDate());
        end.add(Calendar.DAY_OF_MONTH, -1);
        // The day shift is undone before going back a year, so the minimum is today's date, at
        // midnight, one year ago.
        end.add(Calendar.YEAR, -1);
        assertEquals(end.getTimeInMillis(), picker.getMinDate());

        // The test expects the number to become the picker's tag and the dialog to be showing.
        DatePickerHelper.showWithTag(2, picker, dialog);
        assertEquals(2, picker.getTag());
        assertTrue(dialog.isShowing());
    }
}
