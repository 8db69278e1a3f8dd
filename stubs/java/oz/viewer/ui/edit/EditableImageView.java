// Stand-in for the report engine's EditableImageView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;
import android.widget.ImageView;

public class EditableImageView extends ImageView {
	public void destroy() { }
	public void setEnabledObj(boolean enabled) { }
	public EditableImageView(Context context) { super(context); }
}
