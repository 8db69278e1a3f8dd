// Stand-in for the report engine's RevisionItem (plain stand-in: only the members the present code uses).
package oz.viewer.ui.history.adapter;

import oz.viewer.ui.history.HistoryNavigationData;
import oz.viewer.ui.history.HistoryNavigationManager;

class RevisionItem extends Item {
	public RevisionItem(Adapter adapter, HistoryNavigationManager manager, HistoryNavigationData data) { }
}
