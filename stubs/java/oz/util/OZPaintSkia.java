// Stand-in for the report engine's OZPaintSkia (plain stand-in: only the members the present code uses).
package oz.util;

import android.graphics.Paint;
import android.graphics.Shader;

public class OZPaintSkia extends Paint {
	public static OZPaintSkia create() { return null; }
	public void setLinearGradientShader(float startX, float startY, float endX, float endY, int startColor, int endColor, float startPosition, float endPosition, Shader.TileMode tileMode) { }
	public OZPaintSkia() { }
}
