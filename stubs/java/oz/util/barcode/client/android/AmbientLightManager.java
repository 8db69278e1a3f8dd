// Stand-in for the report engine's AmbientLightManager (plain stand-in: only the members the present code uses).
package oz.util.barcode.client.android;

import android.content.Context;

public class AmbientLightManager {
	public void setFlashMode(String flashMode) { }
	public void stop() { }
	public AmbientLightManager(Context context) { }
}
