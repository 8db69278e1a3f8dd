// Stand-in for the report engine's OZSignViewCustom (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Path;

public class OZSignViewCustom extends OZSignView {
	public void customInitPath(String a0, Path a1, int a2) { }
	public void customInitBitmap() { }
	public OZSignViewCustom(Context a0, ICSignPadWndCustom a1, float a2, float a3, float a4, float a5) { super(a0, a1, a2, a3, a4, a5); }
}
