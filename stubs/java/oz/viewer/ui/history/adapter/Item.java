// Stand-in for the report engine's Item (plain stand-in: only the members the present code uses).
package oz.viewer.ui.history.adapter;

import android.content.Context;
import android.view.View;

abstract class Item {
	public int type;
	public Object obj;
	public View createView(Context context) { return null; }
	public void updateView(Context context, View view) { }
	public Item() { }
}
