// Stand-in for the report engine's TakePreviewListener (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

import android.media.Image;

public interface TakePreviewListener {
	void onTakePreview(Image image, int rotation);
	boolean acceptPreview();
}
