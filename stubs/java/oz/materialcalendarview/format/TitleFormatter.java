// Stand-in for the report engine's TitleFormatter (plain stand-in: only the members the present code uses).
package oz.materialcalendarview.format;

import oz.materialcalendarview.CalendarDay;

public interface TitleFormatter {
	CharSequence format(CalendarDay day);
}
