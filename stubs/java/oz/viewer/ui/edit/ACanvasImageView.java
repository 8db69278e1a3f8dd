// Stand-in for the report engine's ACanvasImageView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

public class ACanvasImageView extends ACanvasObjectView {
	public ImageView getView() { return null; }
	public ACanvasImageView(Context context, Bitmap bitmap, AEditableBaseView baseView, AControllerImage controller) { super(context, baseView, null); }
	public ACanvasImageView(Context context, Bitmap bitmap, AEditableBaseView baseView, AControllerImage controller, Matrix matrix, RectF realRect) { super(context, baseView, null); }
}
