/*
 * Base for image inputs. getContentLayout builds a vertical layout: a rounded frame holding the
 * subclass's picker view with a clear button at the top right, followed by the confirm button.
 * Subclasses supply getImagePickerView and wire their clicks in setOnClickListener.
 * DFImageInterface adds camera, pick-mode, filter and JPEG-quality hooks to the shared interface.
 */
package oz.viewer.ui.df.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import oz.viewer.ui.df.DFUtils;

public abstract class DFInputCompImageBase extends DFInputCompView {
    protected DFRoundRectFrameLayout mImageLayout;
    protected Button mResetButton;

    public interface DFImageInterface extends DFInputCompInterface{
        float getCompRatio();
        boolean isPickModeCamera();
        boolean isCameraToolbarFlash();
        boolean isCameraToolbarFacing();
        boolean isCameraShowToolbar();
        int getFlashMode();
        int getFacingMode();

        int getImagePickMode();
        boolean isPickModeSeal();
        boolean isPickModeID();
        void setImagePickerFlashModeOpt(int flashModeOpt);
        void setImagePickerFacingModeOpt(int facingModeOpt);
        void stopSpeech();
        byte[] applyImageFilter(byte[] imageData);
        int getJPGQuality();

        int OnCameraPicture(Object camera, int[] param);
        int OnCameraPreview(Object camera, byte[] data, int[] param);
    }


    public DFInputCompImageBase(Context context, DFInputCompInterface dfInterface) {
        super(context, dfInterface);
    }

    protected DFImageInterface getInterface(){
        return (DFImageInterface)getDFInterface();
    }

    /**
     * Calls setStopNextSpeech(true) before building anything. The picker view is added before the
     * clear button, so the button is drawn on top of it inside the frame.
     */
    protected LinearLayout getContentLayout(){
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        getInterface().setStopNextSpeech(true);
        mImageLayout = createDFRoundRectFrameLayout(DFUtils.getImageDrawable(getContext(), 27));
        mImageLayout.addView(getImagePickerView());

        mResetButton = new DFClearButton.Builder(mImageLayout).setSizeDP(DP_CLEAR_BTN_L)
                .setLayoutGravity(Gravity.RIGHT | Gravity.TOP)
                .setLayoutMarginRightDP(DP_CLEAR_BTN_MARGIN)
                .setLayoutMarginTopDP(DP_CLEAR_BTN_MARGIN)
                .create();

        mImageLayout.addView(mResetButton);
        // Runs only after mResetButton exists, so subclasses can attach a listener to it.
        setOnClickListener();

        mainLayout.addView(mImageLayout);
        mainLayout.addView(createConfirmBtn(mainLayout));

        return mainLayout;
    }

    abstract void setOnClickListener();
    abstract FrameLayout getImagePickerView();

}
