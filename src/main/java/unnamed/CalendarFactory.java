package unnamed;

import java.util.Calendar;

public abstract class CalendarFactory {

    /** Now, with field1 and field2 set, e.g. (HOUR, 0, MINUTE, 0). */
    public static Calendar createWithFields(int field1, int value1, int field2, int value2) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(field1, value1);
        calendar.set(field2, value2);
        return calendar;
    }
}
