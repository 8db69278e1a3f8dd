// Stand-in for the report engine's OZPrintHelper (plain stand-in: only the members the present code uses).
package oz.util;

import android.content.Context;
import oz.main.OZPageView;

public class OZPrintHelper {
	public void printDocument(OZPageView a0, String a1, int a2, boolean a3, int a4, int a5, int a6, boolean a7, boolean a8) { }
	public void onConfigurationChanged() { }
	public OZPrintHelper(Context a0) { }
}
