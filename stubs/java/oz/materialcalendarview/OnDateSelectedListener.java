// Stand-in for the report engine's OnDateSelectedListener (plain stand-in: only the members the present code uses).
package oz.materialcalendarview;

public interface OnDateSelectedListener {
	void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
