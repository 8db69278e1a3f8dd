// Stand-in for the report engine's FitBitmapDrawable (plain stand-in: only the members the present code uses).
package oz.util.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class FitBitmapDrawable extends BitmapDrawable {
	public FitBitmapDrawable(Bitmap bitmap, float ratio) { }
}
