// Stand-in for the report engine's AutoSizeTextDrawHelper (plain stand-in: only the members the present code uses).
package oz.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public class AutoSizeTextDrawHelper {
	public void drawTextFullAutoSize(Canvas canvas, Paint paint, String[] tokens, int left, int top, int right, int bottom, float minTextSize, float textScale) { }
	public void drawTextFullAutoSize(Canvas canvas, Paint paint, String[] tokens, int left, int top, int right, int bottom, float minTextSize) { }
	public float getTextFullAutoSize(String[] tokens, int left, int top, int right, int bottom) { return 0; }
	public AutoSizeTextDrawHelper() { }
}
