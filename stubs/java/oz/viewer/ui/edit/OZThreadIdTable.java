// Stand-in for the report engine's OZThreadIdTable (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.os.Looper;

public class OZThreadIdTable {
	public static Looper GetMainThreadId() { return null; }
	public OZThreadIdTable() { }
}
