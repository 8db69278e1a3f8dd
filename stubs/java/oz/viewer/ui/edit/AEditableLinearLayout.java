// Stand-in for the report engine's AEditableLinearLayout (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;
import android.widget.LinearLayout;

public class AEditableLinearLayout extends LinearLayout {
	public AEditableBaseView getBaseView() { return null; }
	public void callActivityMethod(String methodName, Object[] args) { }
	public boolean isImagePickerMode() { return false; }
	public void setShapeFrameMode() { }
	public AEditableLinearLayout(Context context, AEditableBaseView baseView) { super(context); }
}
