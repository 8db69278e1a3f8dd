// Stand-in for the report engine's DFProgressbar (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;
import android.view.View;

public class DFProgressbar extends View {
	public void setProgressAndMax(int current, int total) { }
	public DFProgressbar(Context context) { super(context); }
}
