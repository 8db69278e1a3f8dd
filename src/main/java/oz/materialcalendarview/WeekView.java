/*
 * A single-week calendar page. It lays out seven consecutive day views from the page's first day
 * and treats every day as enabled. It uses one row of days, plus a second row only when the
 * weekday header is shown.
 */
package oz.materialcalendarview;

import android.annotation.SuppressLint;

import java.util.Collection;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

@SuppressLint("ViewConstructor")
class WeekView extends CalendarPagerView {

    public WeekView(MaterialCalendarView view, CalendarDay firstViewDay, DayOfWeek firstDayOfWeek, boolean showWeekDays) {
        super(view, firstViewDay, firstDayOfWeek, showWeekDays);
    }

    @Override
    protected boolean isDayEnabled(CalendarDay day) {
        return true;
    }

    @Override
    protected void buildDayViews(Collection<DayView> dayViews, LocalDate firstViewDate) {
        for(int i = 0;i < 7;i++) {
            addDayView(dayViews, firstViewDate);
            firstViewDate = firstViewDate.plusDays(1);
        }
    }

    @Override
    protected int getRows() {
        return showWeekDays ? 2 : 1;
    }
}
