// Stand-in for the report engine's ImagePickerView (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

import android.content.Context;
import android.graphics.Bitmap;

public class ImagePickerView extends CameraView {
	public void setImageBitmap(Bitmap bitmap) { }
	public void dismiss() { }
	public void setPictureRatio(float ratio) { }
	public void setProperty(boolean showToolbar, boolean toolbarFlash, boolean toolbarFacing, int flashMode, int facingMode) { }
	public void setOnTakePictureListener(ImagePickerView.OnTakePictureListener listener) { }
	public ImagePickerView(Context context) { super(context, false, false, false, 0, 0); }
	public static interface OnTakePictureListener {
		void OnSetImagePickerFacingModeOpt(int mode);
		void OnSetImagePickerFlashModeOpt(int mode);
		void OnStopSpeech();
		void OnTakePicture(Bitmap bitmap);
		void setFacingMode(int facingMode);
		void setFlashMode(int flashMode);
	}
}
