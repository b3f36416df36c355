package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Bounds of the report date pickers: the end of today is the latest date, a time span back at
 * 00:00:00.000 the earliest.
 */
public abstract class DatePickerHelper {

    /** Sets field1 and field2 to the largest values of max1 and max2 (e.g. 23 and 59). */
    public static void setFieldsToMaximum(Calendar calendar, int field1, int max1, int field2, int max2) {
        calendar.set(field1, calendar.getMaximum(max1));
        calendar.set(field2, calendar.getMaximum(max2));
    }

    /** Sets field1 to value and field2 to the smallest value of min2. */
    public static void setFieldAndMinimum(Calendar calendar, int field1, int value, int field2, int min2) {
        calendar.set(field1, value);
        calendar.set(field2, calendar.getMinimum(min2));
    }

    public static void setFieldsToMinimum(Calendar calendar, int field1, int min1, int field2, int min2) {
        calendar.set(field1, calendar.getMinimum(min1));
        calendar.set(field2, calendar.getMinimum(min2));
    }

    /**
     * Makes the calendar's instant the picker's latest date, moves the calendar by amount of field
     * and returns the smallest value of minField for setFieldAndMinimum.
     */
    public static int applyMaxDateAndShift(Calendar calendar, DatePicker picker, int field, int amount, int minField) {
        picker.setMaxDate(calendar.getTimeInMillis());
        calendar.add(field, amount);
        return calendar.getMinimum(minField);
    }

    /** The tag tells the date-set listener which date is picked (1 start, 2 end). */
    public static void showWithTag(int tag, DatePicker picker, DatePickerDialog dialog) {
        picker.setTag(tag);
        dialog.show();
    }
}
