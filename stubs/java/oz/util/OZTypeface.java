// Stand-in for the report engine's OZTypeface (plain stand-in: only the members the present code uses).
package oz.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class OZTypeface {
	public void setTypefaceToPaint(Paint paint) { }
	public Typeface getAndroidTypeface() { return null; }
	public OZTypeface(Canvas canvas, Typeface typeface) { }
}
