// Stand-in for the report engine's OZPrintHelper (plain stand-in: only the members the present code uses).
package oz.util;

import android.content.Context;
import oz.main.OZPageView;

public class OZPrintHelper {
	public void printDocument(OZPageView pageView, String jobName, int totalPages, boolean landscape, int orientationId, int paperSize, int printScale, boolean printComment, boolean printPassword) { }
	public void onConfigurationChanged() { }
	public OZPrintHelper(Context context) { }
}
