// Stand-in for the report engine's Item (plain stand-in: only the members the present code uses).
package oz.viewer.ui.history.adapter;

import android.content.Context;
import android.view.View;

abstract class Item {
	public int type;
	public Object obj;
	public View createView(Context a0) { return null; }
	public void updateView(Context a0, View a1) { }
	public Item() { }
}
