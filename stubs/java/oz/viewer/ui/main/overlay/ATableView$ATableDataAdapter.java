// Stand-in for the report engine's ATableView.ATableDataAdapter (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class ATableView$ATableDataAdapter extends BaseAdapter {
	public int getCount() { return 0; }
	public Object getItem(int position) { return null; }
	public long getItemId(int position) { return 0; }
	public View getView(int position, View convertView, ViewGroup parent) { return null; }
	public void setEmptyMode() { }
	public int getMode() { return 0; }
	public void clearThumbnailData() { }
	public boolean isThumbnailMode() { return false; }
	public void addThumbnailData(int index) { }
	public void setThumbnailMode() { }
	public void clearTreeData() { }
	public void addTreeData(String treeItem) { }
	public boolean isTreeMode() { return false; }
	public void setTreeMode() { }
	public void addThumbnailDataSubject(int index, String displayName, int docIndex, boolean hasCloseBtn) { }
	public ATableView$ATableDataAdapter(ATableView tableView) { }
}
