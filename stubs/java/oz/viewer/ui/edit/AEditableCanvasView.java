// Stand-in for the report engine's AEditableCanvasView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.FrameLayout;
import java.util.ArrayList;

public class AEditableCanvasView extends FrameLayout {
	public ACanvasCommentView m_commentCanvas;
	public void addCanvasMemoView(ACanvasMemoView a0) { }
	public void drawEditableCanvasView(Bitmap a0) { }
	public void setCanvasScale(float a0) { }
	public Bitmap drawCanvas() { return null; }
	public AEditableBaseView getBaseView() { return null; }
	public void addEditableImageView(Bitmap a0) { }
	public void setTouchEnabled(boolean a0) { }
	public void addEditableImageView(Bitmap a0, FrameLayout a1) { }
	public Point getScaledTouch(float a0, float a1) { return null; }
	public void setImage(Bitmap a0, Object a1, boolean a2, boolean a3) { }
	public ArrayList getBackgroundImageList() { return null; }
	public void updateCropImageArea() { }
	public AEditableCanvasView(Context a0, AEditableBaseView a1, float a2, float a3) { super(a0); }
}
