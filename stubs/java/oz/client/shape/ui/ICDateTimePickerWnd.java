// Stand-in for the report engine's ICDateTimePickerWnd (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.content.Context;

public class ICDateTimePickerWnd extends OZInputComponent {
	public boolean isClickedDateTimePicker;
	public ICDateTimePickerWnd(Context context) { super(context); }
}
