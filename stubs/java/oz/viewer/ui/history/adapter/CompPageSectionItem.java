// Stand-in for the report engine's CompPageSectionItem (plain stand-in: only the members the present code uses).
package oz.viewer.ui.history.adapter;

import oz.viewer.ui.history.HistoryNavigationManager;

class CompPageSectionItem extends Item {
	public CompPageSectionItem(Adapter adapter, HistoryNavigationManager manager, int pageNo) { }
}
