// Stand-in for the report engine's ATableView.ATableDataAdapter (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class ATableView$ATableDataAdapter extends BaseAdapter {
	public int getCount() { return 0; }
	public Object getItem(int a0) { return null; }
	public long getItemId(int a0) { return 0; }
	public View getView(int a0, View a1, ViewGroup a2) { return null; }
	public void setEmptyMode() { }
	public int getMode() { return 0; }
	public void clearThumbnailData() { }
	public boolean isThumbnailMode() { return false; }
	public void addThumbnailData(int a0) { }
	public void setThumbnailMode() { }
	public void clearTreeData() { }
	public void addTreeData(String a0) { }
	public boolean isTreeMode() { return false; }
	public void setTreeMode() { }
	public void addThumbnailDataSubject(int a0, String a1, int a2, boolean a3) { }
	public ATableView$ATableDataAdapter(ATableView a0) { }
}
