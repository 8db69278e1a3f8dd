// Stand-in for the report engine's AEditableFrameLayout (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;
import android.widget.FrameLayout;

public class AEditableFrameLayout extends FrameLayout {
	public AEditableBaseView getBaseView() { return null; }
	public AEditableFrameLayout(Context context, AEditableBaseView baseView) { super(context); }
}
