// Stand-in for the report engine's HistoryNavigationManager.ToastTextView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.history;

import android.content.Context;
import android.widget.TextView;

class HistoryNavigationManager$ToastTextView extends TextView {
	public HistoryNavigationManager$ToastTextView(HistoryNavigationManager manager, Context context) { super(context); }
}
