// Stand-in for the report engine's ACanvasObjectView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.View;

public abstract class ACanvasObjectView extends View {
	public GestureDetector mGestureDetector;
	public Bitmap m_bitmapSize;
	public Bitmap m_bitmapForeground;
	public Bitmap m_bitmapBackground;
	public Bitmap m_bitmapDeleteImamge;
	public int m_icon_size;
	public int m_icon_size3_4;
	public AEditableBaseView getBaseView() { return null; }
	public boolean isMoveMode() { return false; }
	public int getChangeMode() { return 0; }
	public RectF getRealRect() { return null; }
	public RectF getRect() { return null; }
	public AControllerObject getController() { return null; }
	public void setRect(float left, float top, float right, float bottom) { }
	public ACanvasObjectView(Context context, AEditableBaseView baseView, AControllerObject controller) { super(context); }
	public class OZGestureListener extends GestureDetector.SimpleOnGestureListener {
		public OZGestureListener() { }
	}
}
