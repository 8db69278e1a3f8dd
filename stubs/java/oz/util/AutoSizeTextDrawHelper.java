// Stand-in for the report engine's AutoSizeTextDrawHelper (plain stand-in: only the members the present code uses).
package oz.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public class AutoSizeTextDrawHelper {
	public void drawTextFullAutoSize(Canvas a0, Paint a1, String[] a2, int a3, int a4, int a5, int a6, float a7, float a8) { }
	public void drawTextFullAutoSize(Canvas a0, Paint a1, String[] a2, int a3, int a4, int a5, int a6, float a7) { }
	public float getTextFullAutoSize(String[] a0, int a1, int a2, int a3, int a4) { return 0; }
	public AutoSizeTextDrawHelper() { }
}
