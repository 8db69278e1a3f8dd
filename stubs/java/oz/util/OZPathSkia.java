// Stand-in for the report engine's OZPathSkia (plain stand-in: only the members the present code uses).
package oz.util;

import android.graphics.Path;

public class OZPathSkia extends Path {
	public void setNative(long nativeHandle) { }
	public OZPathSkia() { }
}
