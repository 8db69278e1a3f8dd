/*
 * Turns a calendar day into a title by formatting its date with a DateTimeFormatter, which
 * defaults to the full standalone month name followed by the four-digit year.
 */
package oz.materialcalendarview.format;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import oz.materialcalendarview.CalendarDay;

public class DateFormatTitleFormatter implements TitleFormatter {

    private final DateTimeFormatter dateFormat;

    public DateFormatTitleFormatter() {
        // ofPattern without a locale takes the default locale at construction time, not at each
        // format call.
        this(DateTimeFormatter.ofPattern("LLLL yyyy"));
    }

    public DateFormatTitleFormatter(DateTimeFormatter format) {
        this.dateFormat = format;
    }

    @Override
    public CharSequence format(CalendarDay day) {
        LocalDate d = day.getDate();
        return dateFormat.format(d);
    }
}
