// Stand-in for the report engine's DFStateCompView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;

public abstract class DFStateCompView extends DFCompView {
	public DFStateCompView(Context context, DFCompView.DFCompInterface compInterface) { super(context, compInterface); }
}
