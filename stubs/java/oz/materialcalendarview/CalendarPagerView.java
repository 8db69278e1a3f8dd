// Stand-in for the report engine's CalendarPagerView (plain stand-in: only the members the present code uses).
package oz.materialcalendarview;

import android.content.Context;
import android.view.ViewGroup;
import java.util.Collection;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

abstract class CalendarPagerView extends ViewGroup {
	public boolean showWeekDays;
	public void onLayout(boolean a0, int a1, int a2, int a3, int a4) { }
	public void addDayView(Collection<DayView> a0, LocalDate a1) { }
	protected boolean isDayEnabled(CalendarDay a0) { return false; }
	protected void buildDayViews(Collection<DayView> a0, LocalDate a1) { }
	protected int getRows() { return 0; }
	public CalendarPagerView(MaterialCalendarView a0, CalendarDay a1, DayOfWeek a2, boolean a3) { super((Context) null); }
}
