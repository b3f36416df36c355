// Stand-in for android-week-view (not served by any registry), written from the project's callers: only
// the members the app calls. The week view is a plain View that keeps its listeners and the events its
// month loader gives, and draws nothing.
package com.alamkanak.weekview;

import java.util.Calendar;

public class WeekViewEvent {
    private final long id;
    private final String name;
    private final Calendar startTime;
    private final Calendar endTime;

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Calendar getStartTime() {
        return startTime;
    }
}
