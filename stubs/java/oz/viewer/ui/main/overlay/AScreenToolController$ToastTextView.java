// Stand-in for the report engine's AScreenToolController.ToastTextView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

import android.content.Context;
import android.widget.TextView;

class AScreenToolController$ToastTextView extends TextView {
	public AScreenToolController$ToastTextView(AScreenToolController controller, Context context) { super(context); }
}
