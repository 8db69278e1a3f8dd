/*
 * Turns a camera picker view into a form input whose value is a JPEG data URI string. A picture
 * delivered to OnTakePicture is compressed at the interface's JPEG quality and passed through the
 * interface's image filter. The result is Base64-encoded behind a "data:image/jpg;base64," prefix
 * and stored with setValue, and updateInternal reverses that encoding to show a stored value.
 * getImagePickerView creates the picker lazily and must run before setOnClickListener,
 * updateInternal and updateSizeChanged, which use mImagePickerView without a null check. Facing
 * and flash choices are forwarded to the interface, and the reset button's visibility follows
 * whether a picture is held.
 */
package oz.viewer.ui.df.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

import oz.util.view.camera.ImagePickerView;

public class DFInputCompImagePicker extends DFInputCompImageBase implements ImagePickerView.OnTakePictureListener, View.OnClickListener {
    /**
     * Created on the first getImagePickerView call and reused afterwards; dismissed when the
     * component is disposed.
     */
    private ImagePickerView mImagePickerView;

    public DFInputCompImagePicker(Context context, DFImageInterface itrface) {
        super(context, itrface);
    }

    @Override
    public void OnSetImagePickerFacingModeOpt(int facing) {
        // Facing and flash changes made in the picker are handed to the interface as options,
        // through the same calls that setFacingMode and setFlashMode make.
        getInterface().setImagePickerFacingModeOpt(facing);
    }

    @Override
    public void OnSetImagePickerFlashModeOpt(int flash) {
        getInterface().setImagePickerFlashModeOpt(flash);
    }

    @Override
    public void OnStopSpeech() {
        getInterface().stopSpeech();
    }

    @Override
    public void OnTakePicture(Bitmap bmp) {
        // Only an INVISIBLE reset button is made visible; a button that is already visible, or in
        // another state, is left alone.
        if (bmp != null && mResetButton.getVisibility() == View.INVISIBLE)
            mResetButton.setVisibility(View.VISIBLE);

        // A null bitmap carries no picture, so the stored value is left as it is.
        if (bmp == null)
            return;

        ByteArrayOutputStream s = new ByteArrayOutputStream();
        // The JPEG is written to memory; a higher quality value from the interface gives more
        // bytes and a longer stored string.
        bmp.compress(Bitmap.CompressFormat.JPEG, getInterface().getJPGQuality(), s);
        byte[] imageData = s.toByteArray();

        // The filter acts on the compressed JPEG bytes, so both the stored value and the preview
        // below carry its result.
        byte[] filteredData = getInterface().applyImageFilter(imageData);

        // NO_WRAP keeps the Base64 text on one line, matching the flag updateInternal decodes
        // with.
        byte[] dataOut = Base64.encode(filteredData, Base64.NO_WRAP);
        String base64Value = new String(dataOut);
        setValue("data:image/jpg;base64," + base64Value);

        // The preview is decoded from the filtered bytes instead of showing bmp, so what is
        // displayed matches what was stored.
        Bitmap bmpDisplay = BitmapFactory.decodeByteArray(filteredData, 0, filteredData.length);
        mImagePickerView.setImageBitmap(bmpDisplay);
    }

    @Override
    protected void create(int sizeWidth, int sizeHeight) {
        addView(getContentLayout());

        // Without a stored value there is nothing to clear, so the reset button starts hidden.
        if (getValue() == null || getValue().toString().isEmpty())
            mResetButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void disposeInternal(boolean disposing) {
        super.disposeInternal(disposing);
        // Only a real dispose dismisses the picker, and a picker that was never created is
        // skipped.
        if (!disposing || mImagePickerView == null) return;
        mImagePickerView.dismiss();
    }

    @Override
    FrameLayout getImagePickerView() {
        if (mImagePickerView == null) mImagePickerView = new ImagePickerView(getContext());
        // The ratio and the toolbar, flash and facing settings are reapplied from the interface on
        // every call, even when the view is reused.
        mImagePickerView.setPictureRatio(getInterface().getCompRatio());
        mImagePickerView.setProperty(
                getInterface().isCameraShowToolbar(),
                getInterface().isCameraToolbarFlash(),
                getInterface().isCameraToolbarFacing(),
                getInterface().getFlashMode(),
                getInterface().getFacingMode()
        );
        return mImagePickerView;
    }

    @Override
    public void onClick(View v) {
        if (v == mImageLayout) {
            mResetButton.setVisibility(View.VISIBLE);
            return;
        }

        if (v == mResetButton) {
            // Resetting clears the value, refreshes the view without animation and hides the
            // button until a new picture arrives.
            setValue(null, true);
            update(false);
            mResetButton.setVisibility(View.INVISIBLE);
            return;
        }
    }

    @Override
    public void setFacingMode(int mode) {
        getInterface().setImagePickerFacingModeOpt(mode);
    }

    @Override
    public void setFlashMode(int mode) {
        getInterface().setImagePickerFlashModeOpt(mode);
    }

    @Override
    void setOnClickListener() {
        mImagePickerView.setOnTakePictureListener(this);
        mResetButton.setOnClickListener(this);
        mImagePickerView.setOnTouchListener(DFOnTouchListener);
    }

    @Override
    protected void updateInternal(boolean animate) {
        // An unchanged value keeps the bitmap already shown and avoids decoding the same Base64
        // again.
        if (!isValueChanged())
            return;

        Bitmap bmp = null;
        Object obj = getValue();

        if (obj != null) {
            String strFullImage = obj.toString();
            // The shortest string that passes the later checks is "data:" plus "base64,", 12
            // characters, so a string of at most 12 characters cannot carry any image bytes.
            if (strFullImage.length() > 12) {
                if (strFullImage.startsWith("data:")) {
                    int index = strFullImage.indexOf("base64,");
                    if (index > -1) {
                        // Seven is the length of "base64,", so the substring starts at the first
                        // payload character.
                        String base64 = strFullImage.substring(index + 7);
                        try {
                            byte[] imageData = Base64.decode(base64, Base64.NO_WRAP);
                            if (imageData != null)
                                bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        } catch (Exception ex) {
                            // Invalid Base64 throws and is only logged, and bytes that are not an
                            // image decode to null, so in both cases bmp stays null.
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        // bmp is null when the value is missing, too short, not a Base64 data URI or undecodable,
        // and that null is passed on too.
        mImagePickerView.setImageBitmap(bmp);
    }

    @Override
    protected void updateSizeChanged(int sizeWidth, int sizeHeight) {
        // The picker takes the full given size and is centered in its frame.
        mImagePickerView.setLayoutParams(new FrameLayout.LayoutParams(sizeWidth, sizeHeight, Gravity.CENTER));
    }
}
