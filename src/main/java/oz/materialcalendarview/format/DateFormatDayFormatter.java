/*
 * Renders a calendar day as its day-of-month number through a DateTimeFormatter. By default it
 * uses the pattern "d", which does not pad, so the fifth prints as "5" and the twentieth as "20".
 */
package oz.materialcalendarview.format;

import java.util.Locale;

import org.threeten.bp.format.DateTimeFormatter;

import oz.materialcalendarview.CalendarDay;

/**
 * Format numbers as they would be displayed as day number
 */
public class DateFormatDayFormatter implements DayFormatter {

    private final DateTimeFormatter dateFormat;

    public DateFormatDayFormatter() {
        this(DateTimeFormatter.ofPattern("d", Locale.getDefault()));
    }

    public DateFormatDayFormatter(DateTimeFormatter format) {
        dateFormat = format;
    }

    @Override
    public String format(CalendarDay day) {
        return dateFormat.format(day.getDate());
    }

}
