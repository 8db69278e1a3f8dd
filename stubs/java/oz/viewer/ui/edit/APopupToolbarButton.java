// Stand-in for the report engine's APopupToolbarButton (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;

public class APopupToolbarButton extends AEditableImageButton {
	public void updateState() { }
	public APopupToolbarButton(Context a0, int a1, AEditableBaseView a2) { super(a0, a2); }
}
