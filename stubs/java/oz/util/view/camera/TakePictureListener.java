// Stand-in for the report engine's TakePictureListener (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

import android.media.Image;

public interface TakePictureListener {
	void onSuccessTakePicture(Image image, int rotation);
	boolean acceptPicture();
	void onFailedTakePicture(String message);
}
