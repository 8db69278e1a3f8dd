// Stand-in for the report engine's DFClearButtonBuilder (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.view.ViewGroup;

public class DFClearButtonBuilder extends DFClearButton.Builder {
	public DFClearButtonBuilder(ViewGroup parent) { super(parent); }
}
