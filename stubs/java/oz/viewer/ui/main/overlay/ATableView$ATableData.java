// Stand-in for the report engine's ATableView.ATableData (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

import android.view.View;
import java.util.ArrayList;

abstract class ATableView$ATableData {
	public int mMode;
	public Object contents;
	public void updateView(View view, int index, ArrayList tableViewData) { }
	public View getView() { return null; }
	public void updateView(View view) { }
	public ATableView$ATableData(ATableView tableView, int mode) { }
}
