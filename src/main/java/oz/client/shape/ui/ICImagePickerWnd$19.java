/*
 * Picture callback for the camera. It stops the preview; for the all style or the center, seal and
 * ID styles it reads the component bounds and passes the JPEG bytes, sizes, rotation and focus
 * state to nativeCameraPicture. The all style first mirrors the picture when m_facingMode is 1.
 * The other styles also drop old bitmaps, may restart the preview for an automatic shot, and beep.
 * postCameraPicture runs at the end of every path except the three early returns.
 */
package oz.client.shape.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;

import java.io.ByteArrayOutputStream;

class ICImagePickerWnd$19
    implements android.hardware.Camera.PictureCallback
{

    public void onPictureTaken(byte data[], Camera camera)
    {
        byte pictureData[] = data;
        outer.stopPreview();
        if(outer.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_ALL)
        {
            if(data != null)
            {
                // mPreview supplies rotationResult below; without it the picture is dropped and
                // postCameraPicture is not called.
                if(outer.mPreview == null)
                {
                    Log.d("OZViewer", "camera main thread is busy.");
                    return;
                }
                // Component width and height are read before computeAllSize and passed to the
                // native call as the target size.
                float compWidth = outer.m_right - outer.m_left;
                float compHeight = outer.m_bottom - outer.m_top;
                outer.computeAllSize();
                if(outer.m_facingMode == 1)
                {
                    // Mirror the picture horizontally
                    Matrix matrix = new Matrix();
                    // The JPEG is decoded, flipped with an x scale of -1 and re-encoded as JPEG at
                    // quality 100, so the native call still receives compressed bytes.
                    Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
                    int width = source.getWidth();
                    int height = source.getHeight();
                    Matrix mirror = new Matrix();
                    mirror.setValues(new float[] {
                        -1F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F
                    });
                    matrix.postConcat(mirror);
                    Bitmap mirrored = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
                    // The decoded source is recycled once the mirrored copy exists.
                    source.recycle();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    mirrored.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, stream);
                    pictureData = stream.toByteArray();
                }
                Log.d("OZViewer", String.format("img width, height(%d, %d), comp width, height(%d, %d), rotation, x, y, finalWidth, finalHeight (%d, %d, %d, %d, %d)", new Object[] {
                    Integer.valueOf((int)outer.bmpWidth), Integer.valueOf((int)outer.bmpHeight), Integer.valueOf((int)(outer.m_right - outer.m_left)), Integer.valueOf((int)(outer.m_bottom - outer.m_top)), Integer.valueOf(outer.mPreview.rotationResult), Integer.valueOf(outer.__x), Integer.valueOf(outer.__y), Integer.valueOf(outer.__finalWidth), Integer.valueOf(outer.__finalHeight)
                }));
                // m_isOnceFocused acts once: its value at capture is passed on, and a value of 1
                // is reset to 0.
                int onceFocused = outer.m_isOnceFocused;
                if(onceFocused == 1)
                    outer.m_isOnceFocused = 0;
                // A zero crop width or height skips the native call, but the view is still
                // repainted.
                if(outer.__finalWidth == 0 || outer.__finalHeight == 0)
                    Log.e("OZViewer", "component size is zero");
                else
                    outer.nativeCameraPicture(pictureData, (int)outer.bmpWidth, (int)outer.bmpHeight, outer.__x, outer.__y, outer.__finalWidth, outer.__finalHeight, (int)compWidth, (int)compHeight, outer.mPreview.rotationResult, outer.getCameraType(), outer.m_isFocused, onceFocused, true);
                outer.repaint();
            }
        } else
        if((outer.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_CENTER || outer.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_SEAL || outer.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_ID) && data != null)
        {
            if(outer.mPreview == null)
            {
                Log.d("OZViewer", "camera main thread is busy.");
                return;
            }
            // The previous bitmap is recycled and cleared before the new picture is processed.
            if(outer.bitmap != null)
                outer.bitmap.recycle();
            outer.bitmap = null;
            float compWidth = outer.m_right - outer.m_left;
            float compHeight = outer.m_bottom - outer.m_top;
            // For the seal style both sides become the shorter one, e.g. a 300x200 component gives
            // 200x200.
            if(outer.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_SEAL)
            {
                // Use a square area of the shorter side
                if(compWidth > compHeight)
                    compWidth = compHeight;
                else
                if(compWidth < compHeight)
                    compHeight = compWidth;
            }
            outer.computeCenterSize();
            Log.d("OZViewer", String.format("img width, height(%d, %d), comp width, height(%d, %d), rotation, x, y, finalWidth, finalHeight (%d, %d, %d, %d, %d)", new Object[] {
                Integer.valueOf((int)outer.bmpWidth), Integer.valueOf((int)outer.bmpHeight), Integer.valueOf((int)(outer.m_right - outer.m_left)), Integer.valueOf((int)(outer.m_bottom - outer.m_top)), Integer.valueOf(outer.mPreview.rotationResult), Integer.valueOf(outer.__x), Integer.valueOf(outer.__y), Integer.valueOf(outer.__finalWidth), Integer.valueOf(outer.__finalHeight)
            }));
            int onceFocused = outer.m_isOnceFocused;
            if(onceFocused == 1)
                outer.m_isOnceFocused = 0;
            // isUserShutterClicking is consumed here: it records whether the user's shutter took
            // this shot and is reset for the next one.
            boolean userShutter = outer.isUserShutterClicking;
            if(userShutter)
                outer.isUserShutterClicking = false;
            if(outer.__finalWidth == 0 || outer.__finalHeight == 0)
                Log.e("OZViewer", "component size is zero");
            else
                outer.nativeCameraPicture(data, (int)outer.bmpWidth, (int)outer.bmpHeight, outer.__x, outer.__y, outer.__finalWidth, outer.__finalHeight, (int)compWidth, (int)compHeight, outer.mPreview.rotationResult, outer.getCameraType(), outer.m_isFocused, onceFocused, userShutter);
            // preview_bitmap is released after each capture.
            if(outer.preview_bitmap != null)
                outer.preview_bitmap.recycle();
            outer.preview_bitmap = null;
            // For an automatic shot before the first success, the preview restarts,
            // m_pictureSuccess is set and the shutter flags are cleared; this return skips repaint
            // and postCameraPicture.
            if(!userShutter && !outer.m_pictureSuccess)
            {
                outer.startCameraPreview(false);
                outer.m_pictureSuccess = true;
                outer.isClickFlag = true;
                outer.onShutter = false;
                return;
            }
            // Later automatic shots beep and vibrate when beepManager exists; clearing m_isFound
            // lets ICImagePickerWnd$31 report a new find.
            if(!userShutter && outer.m_pictureSuccess && outer.beepManager != null)
                outer.beepManager.playBeepSoundAndVibrate();
            outer.m_isFound = false;
            outer.repaint();
        }
        // Also reached when data is null or no style branch matched.
        outer.postCameraPicture();
    }

    ICImagePickerWnd$19(ICImagePickerWnd wnd)
    {
        super();
        outer = wnd;
    }

    final ICImagePickerWnd outer;
}
