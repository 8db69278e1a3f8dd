// Stand-in for the report engine's AEditableCanvasView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.FrameLayout;
import java.util.ArrayList;

public class AEditableCanvasView extends FrameLayout {
	public ACanvasCommentView m_commentCanvas;
	public void addCanvasMemoView(ACanvasMemoView memoView) { }
	public void drawEditableCanvasView(Bitmap bitmap) { }
	public void setCanvasScale(float scale) { }
	public Bitmap drawCanvas() { return null; }
	public AEditableBaseView getBaseView() { return null; }
	public void addEditableImageView(Bitmap bitmap) { }
	public void setTouchEnabled(boolean enabled) { }
	public void addEditableImageView(Bitmap bitmap, FrameLayout layout) { }
	public Point getScaledTouch(float x, float y) { return null; }
	public void setImage(Bitmap bitmap, Object object, boolean flag1, boolean flag2) { }
	public ArrayList getBackgroundImageList() { return null; }
	public void updateCropImageArea() { }
	public AEditableCanvasView(Context context, AEditableBaseView baseView, float width, float height) { super(context); }
}
