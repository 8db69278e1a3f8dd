// Stand-in for the report engine's AEditableImageButton (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;
import android.widget.ImageButton;

public class AEditableImageButton extends ImageButton {
	public void init(String path, int size) { }
	public AEditableBaseView getBaseView() { return null; }
	public String getRealImageURL() { return null; }
	public void setImageURL(String url) { }
	public void init_Layout(int index) { }
	public void setImageDrawable() { }
	public AEditableImageButton(Context context, AEditableBaseView baseView) { super(context); }
	public AEditableImageButton(Context context, String path, int size) { super(context); }
}
