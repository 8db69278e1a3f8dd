// Stand-in for the report engine's DayView (plain stand-in: only the members the present code uses).
package oz.materialcalendarview;

import android.content.Context;
import android.widget.CheckedTextView;

class DayView extends CheckedTextView {
	public DayView(Context context) { super(context); }
}
