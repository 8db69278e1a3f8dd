// Stand-in for the report engine's DFProgressbar (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;
import android.view.View;

public class DFProgressbar extends View {
	public void setProgressAndMax(int a0, int a1) { }
	public DFProgressbar(Context a0) { super(a0); }
}
