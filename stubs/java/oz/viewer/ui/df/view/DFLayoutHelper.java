// Stand-in for the report engine's DFLayoutHelper (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;
import android.view.ViewGroup;

public class DFLayoutHelper {
	public static ViewGroup createContentBaseLayout(Context context) { return null; }
	public DFLayoutHelper() { }
}
