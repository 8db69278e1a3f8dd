// Stand-in for the report engine's OZPaintSkia (plain stand-in: only the members the present code uses).
package oz.util;

import android.graphics.Paint;
import android.graphics.Shader;

public class OZPaintSkia extends Paint {
	public static OZPaintSkia create() { return null; }
	public void setLinearGradientShader(float a0, float a1, float a2, float a3, int a4, int a5, float a6, float a7, Shader.TileMode a8) { }
	public OZPaintSkia() { }
}
