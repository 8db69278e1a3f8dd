// Stand-in for the report engine's ATableView.ATableData (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

import android.view.View;
import java.util.ArrayList;

abstract class ATableView$ATableData {
	public int mMode;
	public Object contents;
	public void updateView(View a0, int a1, ArrayList a2) { }
	public View getView() { return null; }
	public void updateView(View a0) { }
	public ATableView$ATableData(ATableView a0, int a1) { }
}
