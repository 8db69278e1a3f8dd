// Stand-in for the report engine's DateRangeIndex (plain stand-in: only the members the present code uses).
package oz.materialcalendarview;

interface DateRangeIndex {
	int getCount();
	int indexOf(CalendarDay a0);
	CalendarDay getItem(int a0);
}
