// Stand-in for the report engine's ImageSealView (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import oz.viewer.ui.df.ctrl.DFImageRecognitionData;

public class ImageSealView extends CameraView {
	public void dismiss() { }
	public void setPictureRatio(float ratio) { }
	public void setOnTakePictureListener(ImageSealView.OnTakePictureListener listener) { }
	public void setImageBitmap(Bitmap bitmap) { }
	public ImageSealView(Context context) { super(context, false, false, false, 0, 0); }
	public static interface OnTakePictureListener {
		void OnSetImagePickerFacingModeOpt(int mode);
		void OnSetImagePickerFlashModeOpt(int mode);
		void OnStopSpeech();
		void OnTakePicture(Bitmap bitmap);
		void setFacingMode(int facingMode);
		void setFlashMode(int flashMode);
		int OnTakePreview(DFImageRecognitionData data);
	}
}
