// Stand-in for the report engine's AParameterManager.ParameterData (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

import android.content.Context;
import android.view.View;

abstract class AParameterManager$ParameterData {
	public static int TYPE_TEXTBOX;
	public static int TYPE_COMBOBOX;
	public int getType() { return 0; }
	public View getFocusView() { return null; }
	public View getView() { return null; }
	public void removeFromParent() { }
	public String getText() { return null; }
	public String getKey() { return null; }
	public int getMeasuredWidth() { return 0; }
	public View getTitleView(Context context) { return null; }
	public String getTag() { return null; }
	public String getValue() { return null; }
	public AParameterManager$ParameterData(Context context, int type, String key, String title, String text, int measuredWidth) { }
}
