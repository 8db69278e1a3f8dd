/*
 * Formats a weekday as its short display name in the default locale read at each call, e.g. "Mon"
 * in English.
 */
package oz.materialcalendarview.format;

import java.util.Locale;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.format.TextStyle;

public final class CalendarWeekDayFormatter implements WeekDayFormatter {
    @Override
    public CharSequence format(DayOfWeek dayOfWeek) {
        TextStyle style = TextStyle.SHORT;
        Locale loc = Locale.getDefault();
        return dayOfWeek.getDisplayName(style, loc);
    }
}
