/*
 * A FrameLayout that holds an ImageView for a picked or captured bitmap. It stores camera settings
 * (toolbar flags, flash and facing modes, picture ratio) and a Dialog for subclasses to use. It
 * also keeps a small bit-flag state of camera opening, using the CAMERA_* constants.
 */
package oz.util.view.camera;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ImageViewBase extends FrameLayout {
    /**
     * The state constants are separate bits (1, 2, 4), so several can be set at once in
     * mOpenCameraState; 0 means no flag is set.
     */
    protected static final int CAMERA_CAN_NOT_OPEN = 2;
    protected static final int CAMERA_CAN_OPEN = 1;
    protected static final int CAMERA_DIALOG_OPEN = 4;
    protected static final int CAMERA_NOTHING = 0;

    protected CameraView mCameraView;
    protected ImageView mImageView;

    protected Dialog mDialog;
    protected int mOpenCameraState;
    protected int mFacingMode;
    protected int mFlashMode;
    protected float mPictureRatio;

    protected boolean mIsCameraShowToolbar;
    protected boolean mIsCameraToolbarFlash;
    protected boolean mIsCameraToolbarFacing;

    public ImageViewBase(Context context) {
        super(context);
        // Enables onDraw for this FrameLayout, which would otherwise skip drawing.
        setWillNotDraw(false);
        setPictureRatio(1.0f);

        mImageView = new ImageView(context);
        addView(mImageView);


    }

    protected void addCameraState(int state) {
        // Sets the given bits without touching the others; for example, state 1 plus
        // CAMERA_DIALOG_OPEN gives 5.
        mOpenCameraState |= state;
    }

    /**
     * The reference is cleared even when no dialog was shown, so a second call does nothing.
     */
    public void dismiss() {
        if (mDialog != null)
            mDialog.dismiss();
        mDialog = null;
    }

    protected boolean isCameraState(int state) {
        return (mOpenCameraState | state) == state;
    }

    protected void removeCameraState(int state) {
        // Clears only the given bits; for example, 5 with CAMERA_CAN_OPEN removed leaves 4.
        mOpenCameraState &= (~state);
    }

    public void setImageBitmap(Bitmap input){
        mImageView.setImageBitmap(input);
    }

    /**
     * Non-positive ratios are ignored, so the ratio stays at its previous value (1.0 from the
     * constructor by default).
     */
    public void setPictureRatio(float ratio){
        if(ratio > 0) {
            mPictureRatio = ratio;
        }
    }

    /**
     * Stores the same toolbar, flash and facing settings that the CameraView constructor takes.
     */
    public void setProperty(boolean isCameraShowToolbar, boolean isCameraToolbarFlash, boolean isCameraToolbarFacing,
                            int flashMode, int facingMode) {
        mIsCameraShowToolbar = isCameraShowToolbar;
        mIsCameraToolbarFlash = isCameraToolbarFlash;
        mIsCameraToolbarFacing = isCameraToolbarFacing;
        mFlashMode = flashMode;
        mFacingMode = facingMode;
    }
}
