// Stand-in for the report engine's AdapterClickListener (plain stand-in: only the members the present code uses).
package oz.viewer.ui.history.adapter;

import android.view.View;
import oz.util.NListView;
import oz.viewer.ui.history.HistoryNavigationManager;

public interface AdapterClickListener {
	boolean onClick(NListView listView, HistoryNavigationManager manager, Adapter adapter, View view);
}
