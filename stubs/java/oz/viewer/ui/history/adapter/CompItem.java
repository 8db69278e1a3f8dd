// Stand-in for the report engine's CompItem (plain stand-in: only the members the present code uses).
package oz.viewer.ui.history.adapter;

import java.util.ArrayList;
import oz.viewer.ui.history.HistoryNavigationManager;

class CompItem extends Item {
	public CompItem(Adapter adapter, HistoryNavigationManager manager, ArrayList items) { }
}
