/*
 * Turns a seal camera view into a form input whose value is a JPEG data URI string. OnTakePicture
 * compresses the captured bitmap at the interface's JPEG quality, applies the interface's image
 * filter and stores the Base64 text behind a "data:image/jpg;base64," prefix. It does not set the
 * view's bitmap itself; updateInternal decodes a changed value back into the view. OnTakePreview
 * packs each preview frame's recognition fields into an int array and returns the answer of the
 * interface's OnCameraPreview. Facing and flash requests are ignored, and getImagePickerView must
 * run before setOnClickListener, updateInternal and updateSizeChanged, which use mImageSealView
 * directly.
 */
package oz.viewer.ui.df.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

import oz.util.view.camera.ImageSealView;
import oz.viewer.ui.df.ctrl.DFImageRecognitionData;

public class DFInputCompImageSeal extends DFInputCompImageBase implements ImageSealView.OnTakePictureListener, View.OnClickListener {
    /**
     * Replaced by a new view on each getImagePickerView call; the other methods act on the latest
     * one.
     */
    private ImageSealView mImageSealView;

    public DFInputCompImageSeal(Context context, DFInputCompInterface itrface) {
        super(context, itrface);
    }

    /**
     * Facing and flash options have no effect on this component: these two callbacks,
     * setFacingMode and setFlashMode all do nothing.
     */
    @Override
    public void OnSetImagePickerFacingModeOpt(int facing) {

    }

    @Override
    public void OnSetImagePickerFlashModeOpt(int flash) {

    }

    @Override
    public void OnStopSpeech() {
        getInterface().stopSpeech();
    }

    @Override
    public void OnTakePicture(Bitmap bmp) {
        // Reset becomes visible once a picture exists; a null bitmap is ignored.
        if (bmp == null)
            return;
        if (bmp != null && mResetButton.getVisibility() == View.INVISIBLE)
            mResetButton.setVisibility(View.VISIBLE);

        ByteArrayOutputStream s = new ByteArrayOutputStream();
        // Compression quality comes from the interface, and the JPEG is written to memory.
        bmp.compress(Bitmap.CompressFormat.JPEG, getInterface().getJPGQuality(), s);
        byte[] imageData = s.toByteArray();

        // The filter runs on the compressed bytes, and NO_WRAP keeps the Base64 text on one line
        // to match the decode flag in updateInternal.
        byte[] filteredData = getInterface().applyImageFilter(imageData);
        byte[] dataOut = Base64.encode(filteredData, Base64.NO_WRAP);
        String base64Value = new String(dataOut);
        setValue("data:image/jpg;base64," + base64Value);
    }

    @Override
    public int OnTakePreview(DFImageRecognitionData data) {
        // The write order below is the layout OnCameraPreview receives: rectangle size and
        // position, bitmap size, rotation, camera type, then four flags; 12 of the 14 slots are
        // written and the last two stay 0.
        int cmdCount = 14;
        int[] cmds = new int[cmdCount];
        int index = 0;
        cmds[index++] = data.mRectWidth;
        cmds[index++] = data.mRectHeight;

        cmds[index++] = data.mRectLeft;
        cmds[index++] = data.mRectTop;

        cmds[index++] = data.mBitmapWidth;
        cmds[index++] = data.mBitmapHeight;

        cmds[index++] = data.mRotation;
        cmds[index++] = data.mCameraType;

        cmds[index++] = data.mIsFocused;
        cmds[index++] = data.mIsOnceFocused;

        cmds[index++] = data.mIsForceShutter;
        cmds[index++] = data.mIsPreview;

        // The interface's result is returned unchanged to the seal view.
        return getInterface().OnCameraPreview(data.mBitmap, data.mData, cmds);
    }

    @Override
    protected void create(int sizeWidth, int sizeHeight) {
        addView(getContentLayout());

        // Reset starts hidden when there is no stored value to clear.
        if (getValue() == null || getValue().toString().isEmpty())
            mResetButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void disposeInternal(boolean disposing) {
        super.disposeInternal(disposing);
        // Only a real dispose dismisses the view, and a view that was never created is skipped.
        if (!disposing || mImageSealView == null) return;
        mImageSealView.dismiss();
    }

    @Override
    FrameLayout getImagePickerView() {
        // Each call builds a fresh view and applies only the interface's ratio; no toolbar, flash
        // or facing properties are set here.
        mImageSealView = new ImageSealView(getContext());
        mImageSealView.setPictureRatio(getInterface().getCompRatio());
        return mImageSealView;
    }

    @Override
    public void onClick(View v) {
        if (v == mImageLayout) {
            // A tap on the image area shows the reset button again.
            mResetButton.setVisibility(View.VISIBLE);
            return;
        }

        if (v == mResetButton) {
            // Clearing stores a null value, refreshes without animation and hides reset until the
            // next picture arrives.
            setValue(null, true);
            update(false);
            mResetButton.setVisibility(View.INVISIBLE);
            return;
        }
    }

    @Override
    public void setFacingMode(int mode) {

    }

    @Override
    public void setFlashMode(int mode) {

    }

    @Override
    void setOnClickListener() {
        mImageSealView.setOnTakePictureListener(this);
        // Unlike the picker component, no touch listener is attached to the seal view.
        mResetButton.setOnClickListener(this);
    }

    @Override
    protected void updateInternal(boolean animate) {
        // An unchanged value leaves the shown bitmap as it is.
        if (!isValueChanged())
            return;

        Bitmap bmp = null;
        Object obj = getValue();
        if (obj != null) {
            String strFullImage = obj.toString();
            // The shortest passing string, "data:" plus "base64,", is 12 characters, so anything
            // not longer than that holds no image bytes.
            if (strFullImage.length() > 12) {
                if (strFullImage.startsWith("data:")) {
                    int index = strFullImage.indexOf("base64,");
                    if (index > -1) {
                        // Adding 7, the length of "base64,", skips to the payload.
                        String base64 = strFullImage.substring(index + 7);
                        try {
                            byte[] imageData = Base64.decode(base64, Base64.NO_WRAP);
                            if (imageData != null)
                                bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        } catch (Exception ex) {
                            // Invalid Base64 is logged and leaves bmp null, as do bytes that
                            // decode to no image; that null is then passed to the view.
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        mImageSealView.setImageBitmap(bmp);
    }

    @Override
    protected void updateSizeChanged(int sizeWidth, int sizeHeight) {
        // The view fills the given size with default gravity, not centered as in the picker
        // component.
        mImageSealView.setLayoutParams(new FrameLayout.LayoutParams(sizeWidth, sizeHeight));
    }
}
