// Stand-in for the report engine's OZSignViewBase (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

public abstract class OZSignViewBase extends View {
	public void setICParent(Object parent) { }
	public ICSignPadWnd getICParent() { return null; }
	public void setOriginalSize(int left, int top, int right, int bottom) { }
	public RectF getOriginalSize() { return null; }
	public RectF getCompSize() { return null; }
	public byte[] getExtra_2Bytes(long time, float pressure, long startTime) { return null; }
	public void appendPointWithExtra(String command, PointF point, byte[] extra) { }
	public long appendPointWithExtra_1Byte(String command, PointF point, float pressure, long startTime) { return 0; }
	public byte[] getExtra_1Bytes(long time, float pressure, long startTime) { return null; }
	public void appendEnd() { }
	public OZSignViewBase(Context context, ICSignPadWnd parent, float originalWidth, float originalHeight) { super(context); }
}
