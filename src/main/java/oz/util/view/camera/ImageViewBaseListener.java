/*
 * Callback for image-picker results, such as a taken bitmap, and for changes to the flash mode,
 * facing mode and speech.
 */
package oz.util.view.camera;

import android.graphics.Bitmap;

public interface ImageViewBaseListener {
    void OnSetImagePickerFacingModeOpt(int mode);

    void OnSetImagePickerFlashModeOpt(int mode);

    void OnStopSpeech();

    void OnTakePicture(Bitmap bitmap_pick);

    void setFacingMode(int facingModeOpt);

    void setFlashMode(int flashModeOpt);
}
