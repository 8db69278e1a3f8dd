// Stand-in for the report engine's ACanvasTrackerView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;
import android.view.View;

public class ACanvasTrackerView extends View {
	public ACanvasTrackerView(Context context) { super(context); }
}
