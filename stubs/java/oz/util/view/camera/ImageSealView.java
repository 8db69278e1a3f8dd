// Stand-in for the report engine's ImageSealView (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import oz.viewer.ui.df.ctrl.DFImageRecognitionData;

public class ImageSealView extends CameraView {
	public void dismiss() { }
	public void setPictureRatio(float a0) { }
	public void setOnTakePictureListener(ImageSealView.OnTakePictureListener a0) { }
	public void setImageBitmap(Bitmap a0) { }
	public ImageSealView(Context a0) { super(a0, false, false, false, 0, 0); }
	public static interface OnTakePictureListener {
		void OnSetImagePickerFacingModeOpt(int a0);
		void OnSetImagePickerFlashModeOpt(int a0);
		void OnStopSpeech();
		void OnTakePicture(Bitmap a0);
		void setFacingMode(int a0);
		void setFlashMode(int a0);
		int OnTakePreview(DFImageRecognitionData a0);
	}
}
