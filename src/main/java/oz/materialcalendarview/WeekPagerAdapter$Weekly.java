/*
 * Maps pager positions to weeks between two calendar days. The constructor snaps the minimum day
 * back to the start of its week. It then counts the weeks up to the maximum's week. getItem and
 * indexOf convert between a position and that week's first day as whole-week offsets from the
 * snapped minimum. firstDayOfWeek is assigned before the snapping because both the week-start
 * lookup and indexOf read it.
 */
package oz.materialcalendarview;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.TemporalField;
import org.threeten.bp.temporal.WeekFields;

public class WeekPagerAdapter$Weekly implements DateRangeIndex {

    private final CalendarDay min;
    private final int count;
    private final DayOfWeek firstDayOfWeek;

    public WeekPagerAdapter$Weekly(CalendarDay min, CalendarDay max, DayOfWeek firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        this.min = getFirstDayOfWeek(min);
        // indexOf gives the zero-based index of max's week, so adding one turns it into a count;
        // min and max in the same week give a count of 1.
        count = indexOf(max) + 1;
    }

    private CalendarDay getFirstDayOfWeek(CalendarDay day) {
        LocalDate ld = day.getDate();
        TemporalField dayOfWeek = WeekFields.of(firstDayOfWeek, 1).dayOfWeek();
        LocalDate first = ld.with(dayOfWeek, 1);
        return CalendarDay.from(first);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CalendarDay getItem(int position) {
        LocalDate first = min.getDate();
        LocalDate moved = first.plusWeeks(position);
        return CalendarDay.from(moved);
    }

    @Override
    public int indexOf(CalendarDay day) {
        WeekFields weekFields = WeekFields.of(firstDayOfWeek, 1);
        TemporalField dayOfWeek = weekFields.dayOfWeek();
        LocalDate d = day.getDate();
        d = d.with(dayOfWeek, 1);
        // Both dates sit on a week start, so the difference is exact whole weeks; e.g. a day ten
        // days after a snapped Monday minimum snaps to the following Monday and yields 1.
        return (int) ChronoUnit.WEEKS.between(min.getDate(), d);
    }
}
