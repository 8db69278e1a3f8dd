// Stand-in for the report engine's DayFormatter (plain stand-in: only the members the present code uses).
package oz.materialcalendarview.format;

import oz.materialcalendarview.CalendarDay;

public interface DayFormatter {
	String format(CalendarDay day);
}
