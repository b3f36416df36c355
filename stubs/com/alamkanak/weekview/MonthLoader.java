// Stand-in for android-week-view (not served by any registry), written from the project's callers: only
// the members the app calls. The week view is a plain View that keeps its listeners and the events its
// month loader gives, and draws nothing.
package com.alamkanak.weekview;

import java.util.List;

public class MonthLoader {
    public interface MonthChangeListener {
        /** The events of one month; newMonth runs from 1 (January) to 12. */
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }
}
