// Stand-in for the report engine's OZSignViewBase (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

public abstract class OZSignViewBase extends View {
	public void setICParent(Object a0) { }
	public ICSignPadWnd getICParent() { return null; }
	public void setOriginalSize(int a0, int a1, int a2, int a3) { }
	public RectF getOriginalSize() { return null; }
	public RectF getCompSize() { return null; }
	public byte[] getExtra_2Bytes(long a0, float a1, long a2) { return null; }
	public void appendPointWithExtra(String a0, PointF a1, byte[] a2) { }
	public long appendPointWithExtra_1Byte(String a0, PointF a1, float a2, long a3) { return 0; }
	public byte[] getExtra_1Bytes(long a0, float a1, long a2) { return null; }
	public void appendEnd() { }
	public OZSignViewBase(Context a0, ICSignPadWnd a1, float a2, float a3) { super(a0); }
}
