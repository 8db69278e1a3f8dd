// Stand-in for the report engine's OZSpinner (plain stand-in: only the members the present code uses).
package oz.viewer.ui.dlg;

import android.content.Context;
import android.widget.Spinner;

public class OZSpinner extends Spinner {
	public void setTitleText(String title) { }
	public OZSpinner(Context context) { super(context); }
}
