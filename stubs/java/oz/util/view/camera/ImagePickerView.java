// Stand-in for the report engine's ImagePickerView (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

import android.content.Context;
import android.graphics.Bitmap;

public class ImagePickerView extends CameraView {
	public void setImageBitmap(Bitmap a0) { }
	public void dismiss() { }
	public void setPictureRatio(float a0) { }
	public void setProperty(boolean a0, boolean a1, boolean a2, int a3, int a4) { }
	public void setOnTakePictureListener(ImagePickerView.OnTakePictureListener a0) { }
	public ImagePickerView(Context a0) { super(a0, false, false, false, 0, 0); }
	public static interface OnTakePictureListener {
		void OnSetImagePickerFacingModeOpt(int a0);
		void OnSetImagePickerFlashModeOpt(int a0);
		void OnStopSpeech();
		void OnTakePicture(Bitmap a0);
		void setFacingMode(int a0);
		void setFlashMode(int a0);
	}
}
