// Stand-in for the report engine's AEditableImageButton (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;
import android.widget.ImageButton;

public class AEditableImageButton extends ImageButton {
	public void init(String a0, int a1) { }
	public AEditableBaseView getBaseView() { return null; }
	public String getRealImageURL() { return null; }
	public void setImageURL(String a0) { }
	public void init_Layout(int a0) { }
	public void setImageDrawable() { }
	public AEditableImageButton(Context a0, AEditableBaseView a1) { super(a0); }
	public AEditableImageButton(Context a0, String a1, int a2) { super(a0); }
}
