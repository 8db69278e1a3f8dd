// Stand-in for the report engine's CalendarDay (plain stand-in: only the members the present code uses).
package oz.materialcalendarview;

import org.threeten.bp.LocalDate;

public class CalendarDay {
	public LocalDate getDate() { return null; }
	public static CalendarDay from(LocalDate date) { return null; }
	public int getYear() { return 0; }
	public int getMonth() { return 0; }
	public int getDay() { return 0; }
	public CalendarDay() { }
}
