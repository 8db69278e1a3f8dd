// Stand-in for the report engine's OZSignViewCustom (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Path;

public class OZSignViewCustom extends OZSignView {
	public void customInitPath(String pathData, Path path, int originalHeight) { }
	public void customInitBitmap() { }
	public OZSignViewCustom(Context context, ICSignPadWndCustom parent, float originalWidth, float originalHeight, float scaledWidth, float scaledHeight) { super(context, parent, originalWidth, originalHeight, scaledWidth, scaledHeight); }
}
