// Stand-in for the report engine's MaterialCalendarView (plain stand-in: only the members the present code uses).
package oz.materialcalendarview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import org.threeten.bp.LocalDate;

public class MaterialCalendarView extends ViewGroup {
	public static int SHOW_ALL;
	public void onLayout(boolean changed, int left, int top, int right, int bottom) { }
	public void setLeftArrow(Drawable icon) { }
	public void setRightArrow(Drawable icon) { }
	/**
	 * In this stub state() and each StateBuilder setter return null, so a chain such as
	 * state().edit().setMinimumDate(date).commit() throws NullPointerException, unlike the
	 * library, which returns an object at each step.
	 */
	public MaterialCalendarView.State state() { return null; }
	public void setDateSelected(CalendarDay date, boolean selected) { }
	public void setOnDateChangedListener(OnDateSelectedListener listener) { }
	public void clearSelection() { }
	public CalendarDay getSelectedDate() { return null; }
	public void setShowOtherDates(int showOtherDates) { }
	public MaterialCalendarView(Context context) { super(context); }
	public static class State {
		public MaterialCalendarView.StateBuilder edit() { return null; }
		public State(MaterialCalendarView calendarView) { }
	}
	public static class StateBuilder {
		public MaterialCalendarView.StateBuilder setMinimumDate(LocalDate date) { return null; }
		public MaterialCalendarView.StateBuilder setMaximumDate(LocalDate date) { return null; }
		public void commit() { }
		public StateBuilder(MaterialCalendarView calendarView) { }
	}
}
