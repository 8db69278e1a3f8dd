// Stand-in for the report engine's APopupToolbarButton (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;

public class APopupToolbarButton extends AEditableImageButton {
	public void updateState() { }
	public APopupToolbarButton(Context context, int index, AEditableBaseView baseView) { super(context, baseView); }
}
