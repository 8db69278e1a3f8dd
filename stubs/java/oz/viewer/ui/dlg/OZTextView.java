// Stand-in for the report engine's OZTextView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.dlg;

import android.content.Context;
import android.widget.TextView;

public class OZTextView extends TextView {
	public OZTextView(Context context) { super(context); }
}
