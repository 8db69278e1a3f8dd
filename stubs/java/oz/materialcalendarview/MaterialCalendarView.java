// Stand-in for the report engine's MaterialCalendarView (plain stand-in: only the members the present code uses).
package oz.materialcalendarview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import org.threeten.bp.LocalDate;

public class MaterialCalendarView extends ViewGroup {
	public static int SHOW_ALL;
	public void onLayout(boolean a0, int a1, int a2, int a3, int a4) { }
	public void setLeftArrow(Drawable a0) { }
	public void setRightArrow(Drawable a0) { }
	public MaterialCalendarView.State state() { return null; }
	public void setDateSelected(CalendarDay a0, boolean a1) { }
	public void setOnDateChangedListener(OnDateSelectedListener a0) { }
	public void clearSelection() { }
	public CalendarDay getSelectedDate() { return null; }
	public void setShowOtherDates(int a0) { }
	public MaterialCalendarView(Context a0) { super(a0); }
	public static class State {
		public MaterialCalendarView.StateBuilder edit() { return null; }
		public State(MaterialCalendarView a0) { }
	}
	public static class StateBuilder {
		public MaterialCalendarView.StateBuilder setMinimumDate(LocalDate a0) { return null; }
		public MaterialCalendarView.StateBuilder setMaximumDate(LocalDate a0) { return null; }
		public void commit() { }
		public StateBuilder(MaterialCalendarView a0) { }
	}
}
