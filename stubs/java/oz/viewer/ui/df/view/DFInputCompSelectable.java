// Stand-in for the report engine's DFInputCompSelectable (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;
import java.util.ArrayList;

public class DFInputCompSelectable extends DFInputCompView {
	public void create(int width, int height) { }
	public void disposeInternal(boolean isInUnloadProcess) { }
	public void updateSizeChanged(int width, int height) { }
	public void updateInternal(boolean isRequested) { }
	public DFInputCompSelectable(Context context, DFInputCompSelectable.DFSelectableInterface compInterface) { super(context, compInterface); }
	public static interface DFSelectableInterface extends DFInputCompInterface {
		void setSelectItemFromString(DFInputCompSelectable.ItemInfo info, String value);
		boolean isMultiselectable();
		String getSelectionList();
		String getSelectedItemString(DFInputCompSelectable.ItemInfo info);
		String getParamValue(String paramValue);
		ArrayList getItems();
		int getItemWidth();
	}
	public static class ItemInfo {
		public String checkedValue;
		public boolean selected;
		public boolean enable;
		public boolean visible;
		public String item;
		public ItemInfo() { }
	}
}
