// Stand-in for the report engine's ACanvasImageView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

public class ACanvasImageView extends ACanvasObjectView {
	public ImageView getView() { return null; }
	public ACanvasImageView(Context a0, Bitmap a1, AEditableBaseView a2, AControllerImage a3) { super(a0, a2, null); }
	public ACanvasImageView(Context a0, Bitmap a1, AEditableBaseView a2, AControllerImage a3, Matrix a4, RectF a5) { super(a0, a2, null); }
}
