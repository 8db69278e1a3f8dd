// Stand-in for the report engine's WeekDayFormatter (plain stand-in: only the members the present code uses).
package oz.materialcalendarview.format;

import org.threeten.bp.DayOfWeek;

public interface WeekDayFormatter {
	CharSequence format(DayOfWeek dayOfWeek);
}
