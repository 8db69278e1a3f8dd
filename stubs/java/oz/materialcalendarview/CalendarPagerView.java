// Stand-in for the report engine's CalendarPagerView (plain stand-in: only the members the present code uses).
package oz.materialcalendarview;

import android.content.Context;
import android.view.ViewGroup;
import java.util.Collection;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

abstract class CalendarPagerView extends ViewGroup {
	public boolean showWeekDays;
	public void onLayout(boolean changed, int left, int top, int right, int bottom) { }
	public void addDayView(Collection<DayView> dayViews, LocalDate firstViewDate) { }
	protected boolean isDayEnabled(CalendarDay day) { return false; }
	protected void buildDayViews(Collection<DayView> dayViews, LocalDate firstViewDate) { }
	protected int getRows() { return 0; }
	public CalendarPagerView(MaterialCalendarView calendarView, CalendarDay firstViewDay, DayOfWeek firstDayOfWeek, boolean withWeekDays) { super((Context) null); }
}
