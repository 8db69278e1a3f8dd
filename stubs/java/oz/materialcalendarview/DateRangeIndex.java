// Stand-in for the report engine's DateRangeIndex (plain stand-in: only the members the present code uses).
package oz.materialcalendarview;

interface DateRangeIndex {
	int getCount();
	int indexOf(CalendarDay day);
	CalendarDay getItem(int position);
}
