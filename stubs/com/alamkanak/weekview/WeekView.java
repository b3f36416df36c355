// Stand-in for android-week-view (not served by any registry), written from the project's callers: only
// the members the app calls. The week view is a plain View that keeps its listeners and the events its
// month loader gives, and draws nothing.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.List;

public class WeekView extends View {
    private MonthLoader.MonthChangeListener monthChangeListener;
    private EventClickListener eventClickListener;
    private EmptyViewClickListener emptyViewClickListener;
    private List<? extends WeekViewEvent> events;
    private double firstVisibleHour;

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMonthChangeListener(MonthLoader.MonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnEventClickListener(EventClickListener listener) {
        eventClickListener = listener;
    }

    public void setEmptyViewClickListener(EmptyViewClickListener listener) {
        emptyViewClickListener = listener;
    }

    /** Scrolls so that the given hour of the day is the first one shown. */
    public void goToHour(double hour) {
        firstVisibleHour = hour;
        invalidate();
    }

    /** Asks the month loader again for the events of the current month (months are 1-based). */
    public void notifyDatasetChanged() {
        if (monthChangeListener != null) {
            Calendar today = Calendar.getInstance();
            events = monthChangeListener.onMonthChange(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
        }
        invalidate();
    }

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface EmptyViewClickListener {
        void onEmptyViewClicked(Calendar time);
    }
}
