// Stand-in for the report engine's DFInputCompSelectable (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;
import java.util.ArrayList;

public class DFInputCompSelectable extends DFInputCompView {
	public void create(int a0, int a1) { }
	public void disposeInternal(boolean a0) { }
	public void updateSizeChanged(int a0, int a1) { }
	public void updateInternal(boolean a0) { }
	public DFInputCompSelectable(Context a0, DFInputCompSelectable.DFSelectableInterface a1) { super(a0, a1); }
	public static interface DFSelectableInterface extends DFInputCompInterface {
		void setSelectItemFromString(DFInputCompSelectable.ItemInfo a0, String a1);
		boolean isMultiselectable();
		String getSelectionList();
		String getSelectedItemString(DFInputCompSelectable.ItemInfo a0);
		String getParamValue(String a0);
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
