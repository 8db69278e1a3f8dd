/*
 * Builds a full-screen camera screen: a black layer holding the Camera2PreviewView preview with a
 * CameraBoxView drawn over it, plus a LinearLayout of top, middle and bottom strips holding the
 * exit, shutter, flash and facing buttons. Camera2Manager is created here and reports back through
 * OnCamera2ManagerListener, while preview frames and photos are passed on to the registered
 * TakePreviewListener and TakePictureListener. When the orientation changes, updateRotation relays
 * out the strips and, if the camera is running, uses CameraViewHandler to stop the camera, relay
 * out the preview, then restart it and redraw the box after a delay. dispose clears those queued
 * messages and pauses the camera.
 */
package oz.util.view.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.SensorManager;
import android.media.Image;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import oz.util.OZButton;
import oz.viewer.ui.df.DFUtils;

public class CameraView extends FrameLayout
        implements View.OnClickListener, OnCamera2ManagerListener {
    private static final int IMAGEPICKER_CAMERA_FLASHMODE_OFF = 0;
    private static final int IMAGEPICKER_CAMERA_FLASHMODE_ON = 1;
    private static final int IMAGEPICKER_CAMERA_FLASHMODE_AUTO = 2;

    private static final int ID_CAMERA_LAYOUT = 268369922;
    private static final int ID_CAMERA_VIEW = 268369923;
    private static final int ID_CONTENT_LAYOUT = 268369921;
    private static final int ID_CONTENT_TOP_LAYOUT = 268369924;
    private static final int ID_CONTENT_MID_LAYOUT = 268369925;
    private static final int ID_CONTENT_BOTTOM_LAYOUT = 268369926;
    private static final int ID_CONTENT_BTN_FLASH = 268374018;
    private static final int ID_CONTENT_BTN_FACING = 268374019;
    private static final int ID_CONTENT_BTN_SHOT = 268374016;
    private static final int ID_CONTENT_BTN_EXIT = 268374017;

    /**
     * Current camera facing value; it starts as the constructor argument and is replaced by
     * whatever Camera2Manager.switchCamera returns.
     */
    private int mFacingMode;
    /**
     * Index into flashArray (0 off, 1 on, 2 auto); onClick advances it in a cycle.
     */
    private int mFlashMode;
    private boolean mUsePreviewListener;
    /**
     * Requested aspect ratio, or -1 when none is set (see setTargetRatio).
     */
    private float mTargetRatio;
    /**
     * Number of cameras reported by Camera2Manager.getIDCount; the facing button only switches
     * cameras when this is above 1.
     */
    private int idCount;

    private CameraViewButtonEvent mCameraViewButtonEvent;
    private OnCameraViewListener mCameraViewListener;
    private TakePictureListener mPictureListener;
    private TakePreviewListener mPreviewListener;
    private int[] flashArray = {IMAGEPICKER_CAMERA_FLASHMODE_OFF, IMAGEPICKER_CAMERA_FLASHMODE_ON
            , IMAGEPICKER_CAMERA_FLASHMODE_AUTO};
    private byte[] mTakePictureBytes;

    /**
     * Read by callUpdateRotation as an angle in degrees.
     */
    int mCurrentOrientation;
    /**
     * Secondary rotation key compared in setCurrentRotation; starts at -1, and every caller in
     * this class passes -1.
     */
    int mCurrentRotation2;
    /**
     * Holds a Configuration.ORIENTATION_* constant, not degrees; it picks the portrait or
     * landscape strip layout in updateRotation.
     */
    private int mCurrentRotation;
    private boolean mIsCameraShowToolbar;
    private boolean mIsCameraToolbarFlash;
    private boolean mIsCameraToolbarFacing;


    Camera2PreviewView mCameraSurfaceView;
    CameraBoxView mCameraBoxView;
    Camera2Manager mCameraManager;
    private OrientationEventListener mOrientationListener;
    private CameraViewHandler mHandler;

    public CameraView(Context context, boolean isCameraShowToolbar, boolean isCameraToolbarFlash,
                      boolean isCameraToolbarFacing, int flashMode, int facingMode) {
        super(context);
        mIsCameraShowToolbar = isCameraShowToolbar;
        mIsCameraToolbarFlash = isCameraToolbarFlash;
        mIsCameraToolbarFacing = isCameraToolbarFacing;

        mFlashMode = flashMode;
        mFacingMode = facingMode;

        // The handler must exist before init, because initLayout calls updateRotation, which may
        // post messages to it.
        mHandler = new CameraViewHandler(this);
        // Seeds the layout orientation, so the first updateRotation inside init builds strips that
        // match the current screen.
        mCurrentRotation = context.getResources().getConfiguration().orientation;
        mCurrentRotation2 = -1;

        // Created here but not enabled; enableOrientationDetect and disableOrientationDetect turn
        // sensor delivery on and off.
        mOrientationListener = new CameraViewOrientationListener(this,getContext(), SensorManager.SENSOR_DELAY_UI);


        init();
    }

    /**
     * Forwards a preview frame to the preview listener, if one is set; otherwise the frame is
     * dropped.
     */
    void OnCameraPreview(Image image, int rotate) {
        if (mPreviewListener != null) {
            mPreviewListener.onTakePreview(image, rotate);
        }
    }

    /**
     * Forwards a captured image and its rotation to the picture listener, if one is set.
     */
    void OnTakePicture(Image image, int rotate) {
        if (mPictureListener != null) {
            mPictureListener.onSuccessTakePicture(image, rotate);
        }
    }


    @Override
    public void callUpdateRotation() {
        // Maps the angle to an orientation with strict bounds: 90 or 300 gives landscape, while
        // 10, 180 or exactly 45 gives portrait.
        int roalign = 45 < mCurrentOrientation && mCurrentOrientation < 135 ||
                225 < mCurrentOrientation && mCurrentOrientation < 315
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        // Passing -1 matches the initial mCurrentRotation2, so only a change between portrait and
        // landscape triggers a relayout.
        setCurrentRotation(roalign, -1);
    }

    public void disableOrientationDetect() {
        mOrientationListener.disable();
    }

    /**
     * Removes every message kind updateRotation can queue, so a delayed START cannot resume the
     * camera after disposal.
     */
    public void dispose() {
        mHandler.removeMessages(CameraViewHandler.MSG_REQUEST_CAMERA_STOP);
        mHandler.removeMessages(CameraViewHandler.MSG_REQUEST_CAMERA_START);
        mHandler.removeMessages(CameraViewHandler.MSG_REQUEST_CAMERA_PREVIEW_LAYOUT);
        mHandler.removeMessages(CameraViewHandler.MSG_REQUEST_CAMERA_BOX_UPDATE);
        if (mCameraManager.isRunningCamera()) {
            mCameraManager.onPause();
        }

        // Turns off the box overlay's rect drawing as part of teardown.
        mCameraBoxView.setDrawInRect(false);
    }

    public void enableOrientationDetect() {
        mOrientationListener.enable();
    }

    public CameraBoxView getBoxView() {
        return mCameraBoxView;
    }

    public Camera2Manager getCameraManager() {
        return mCameraManager;
    }

    public Camera2PreviewView getCameraPreviewView() {
        return mCameraSurfaceView;
    }

    public float getTargetRatio() {
        return mTargetRatio;
    }

    /**
     * A non-positive ratio is stored as -1, which clears any target ratio before the layout is
     * built.
     */
    public void init() {
        setTargetRatio(-1);
        setUsePreviewListener(false);
        initLayout();


    }

    /**
     * Builds the whole view tree once; the ids set here are how updateRotation and
     * updateToobarButton find the strips and buttons later.
     */
    public void initLayout() {
        FrameLayout tmp = new FrameLayout(getContext());
        tmp.setId(ID_CAMERA_LAYOUT);
        tmp.setBackgroundColor(Color.BLACK);

        FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(tmp, params0);


        //카메라
        mCameraSurfaceView = new Camera2PreviewView(getContext());
        mCameraSurfaceView.setId(ID_CAMERA_VIEW);
        mCameraSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // The box view is added after the preview, so it is drawn on top of the preview and takes
        // the touches.
        tmp.addView(mCameraSurfaceView);

        //크로핑템플릿 뷰
        mCameraBoxView = new CameraBoxView(getContext());
        tmp.addView(mCameraBoxView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Create camera manager
        mCameraManager = new Camera2Manager(this);
        if (mCameraManager != null) {
            mCameraManager.setCameraID(mFacingMode);
            mCameraManager.setFlashMode(mFlashMode);
            mCameraManager.setCamera2ManagerListener(this);
        }
        // The camera is only resumed when hardware exists and every permission is granted;
        // otherwise it stays stopped and only a log line is written.
        if(CameraUtil.checkCameraHardware(getContext()) && CameraUtil.hasAllPermissionsGranted(getContext())){
            mCameraManager.onResume();
        }else {
            CameraUtil.d("check permission or hardware");
        }

        // Read once at build time and used afterwards to decide whether the facing button can
        // switch cameras.
        idCount = mCameraManager.getIDCount();

        mCameraBoxView.setOnTouchListener(new CameraBoxTouchListener(this));


        //버튼
        LinearLayout contentlayout = new LinearLayout(getContext());
        contentlayout.setId(ID_CONTENT_LAYOUT);
        // Content layer is added after the camera layer, so the buttons sit above the preview.
        addView(contentlayout, new FrameLayout.LayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)));

        FrameLayout toplayout = new FrameLayout(getContext());
        toplayout.setId(ID_CONTENT_TOP_LAYOUT);
        contentlayout.addView(toplayout);

        FrameLayout midlayout = new FrameLayout(getContext());
        midlayout.setId(ID_CONTENT_MID_LAYOUT);
        contentlayout.addView(midlayout);

        FrameLayout botylayout = new FrameLayout(getContext());
        botylayout.setId(ID_CONTENT_BOTTOM_LAYOUT);
        contentlayout.addView(botylayout);

        //하단
        Button shotButton = new Button(getContext());
        shotButton.setId(ID_CONTENT_BTN_SHOT);



        StateListDrawable stateListDrawable = new StateListDrawable();
        // Negative state attribute means "not pressed", so the shutter shows one image normally
        // and the other while held.
        stateListDrawable.addState(new int[] {-android.R.attr.state_pressed}, DFUtils.getImageDrawable(getContext(), 28));
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, DFUtils.getImageDrawable(getContext(), 29));
        shotButton.setBackground(stateListDrawable);

        shotButton.setOnClickListener(this);


        int lp = DFUtils.toDP(getContext(), 60f);
        int lp2 = DFUtils.toDP(getContext(), 10f);

        FrameLayout.LayoutParams lpsb = new FrameLayout.LayoutParams(lp, lp, Gravity.CENTER);
        lpsb.setMargins(lp2, lp2, lp2, lp2);
        botylayout.addView(shotButton, lpsb);

        OZButton flash = new OZButton(getContext());
        flash.setId(ID_CONTENT_BTN_FLASH);
        flash.setOnClickListener(this);

        OZButton facing = new OZButton(getContext());
        facing.setId(ID_CONTENT_BTN_FACING);
        facing.setOnClickListener(this);

        FrameLayout.LayoutParams lpfl = new FrameLayout.LayoutParams(lp, lp, Gravity.BOTTOM | Gravity.RIGHT);
        FrameLayout.LayoutParams lpfa = new FrameLayout.LayoutParams(lp, lp, Gravity.BOTTOM | Gravity.RIGHT);
        lpfl.setMargins(lp2, lp2, lp2, lp2);
        // The right margin of the facing button is one button width plus two margins, so it sits
        // left of the flash button; for example lp=60dp and lp2=10dp give an 80dp right margin.
        lpfa.setMargins(lp2, lp2, lp + lp2 * 2, lp2);
        botylayout.addView(flash, lpfl);
        botylayout.addView(facing, lpfa);

        //상단
        Button exitButton = new Button(getContext());
        exitButton.setId(ID_CONTENT_BTN_EXIT);
        exitButton.setBackground(DFUtils.getImageDrawable(getContext(), 9));
        exitButton.setOnClickListener(this);

        int lp3 = DFUtils.toDP(getContext(), 40f);
        int lp4 = DFUtils.toDP(getContext(), 10f);
        FrameLayout.LayoutParams lpsb4 = new FrameLayout.LayoutParams(lp3, lp3, Gravity.LEFT);
        lpsb4.setMargins(lp4, lp4, lp4, lp4);
        toplayout.addView(exitButton, lpsb4);

        // Applies the strip orientation for the initial mCurrentRotation, then sets the flash and
        // facing images and visibility.
        updateRotation();
        updateToobarButton();

    }

    public boolean isUsePreviewListener() {
        return mUsePreviewListener;
    }

    /**
     * Tells the caller whether to deliver another preview frame; with no preview listener the
     * answer is false.
     */
    boolean needNextCameraFrame() {
        if (mPreviewListener != null) {
            return mPreviewListener.acceptPreview();
        }
        return false;
    }

    /**
     * Asks the picture listener whether a capture is wanted; false when none is registered.
     */
    boolean needTakePicture() {
        if (mPictureListener != null) {
            return mPictureListener.acceptPicture();
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        // Shot and exit only notify the button listener and return; flash and facing change camera
        // state, then fall through to refresh the toolbar images.
        int _id = v.getId();
        switch (_id) {
            case ID_CONTENT_BTN_SHOT:
                if (mCameraViewButtonEvent != null) {
                    mCameraViewButtonEvent.onClickShot(this);
                }
                return;
            case ID_CONTENT_BTN_EXIT:
                if (mCameraViewButtonEvent != null) {
                    mCameraViewButtonEvent.onClickExit(this);
                }
                return;

            case ID_CONTENT_BTN_FLASH:
                // Cycles off, on, auto and back to off: for example, 2 becomes 3, which is at
                // least the array length of 3, so it resets to flashArray[0], which is 0.
                mFlashMode++;
                if (mFlashMode >= flashArray.length) {
                    mFlashMode = flashArray[0];
                }
                mCameraManager.setFlashMode(mFlashMode);
                // The new mode is set on the manager before swtichFlash applies it; then the view
                // listener is told so it can keep the choice.
                mCameraManager.swtichFlash();
                mCameraViewListener.setFlashMode(mFlashMode);
                break;


            case ID_CONTENT_BTN_FACING:
                //카메라 리셋하자.
                if (mCameraManager != null && idCount > 1) {
                    mFacingMode = mCameraManager.switchCamera();
                    mCameraViewListener.setFacingMode(mFacingMode);
                } else {
                    return;
                }
                break;

            default:
                return;
        }
        updateToobarButton();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CameraUtil.d("call orientation changed from onConfigurationChanged");
        // Feeds the new configuration orientation through the same change check as the sensor
        // path.
        setCurrentRotation(newConfig.orientation, -1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCameraLayout();
    }

    public void updateCameraLayout() {
    }

    void onTakePictureFailed(String errMSG) {
        if (mPictureListener != null) {
            mPictureListener.onFailedTakePicture(errMSG);
        }
    }

    public void setButtonEventListener(CameraViewButtonEvent cameraViewButtonEvent) {
        mCameraViewButtonEvent = cameraViewButtonEvent;

    }

    public void setCameraViewListener(OnCameraViewListener l){
        mCameraViewListener = l;
    }


    /**
     * Returns early when nothing changed, which avoids needlessly stopping and restarting a
     * running camera.
     */
    public void setCurrentRotation(int rotation, int rotation2) {
        if (rotation == mCurrentRotation &&
                rotation2 == mCurrentRotation2) {
            return;
        }
        mCurrentRotation = rotation;
        mCurrentRotation2 = rotation2;
        updateRotation();
    }

    public void setPictureListener(TakePictureListener takePictureListener) {
        mPictureListener = takePictureListener;
    }

    public void setPreviewListener(TakePreviewListener takePreviewListener) {
        mPreviewListener = takePreviewListener;
    }

    public void setTargetRatio(float ratio) {
        mTargetRatio = ratio > 0 ? ratio : -1f;
    }

    public void setUsePreviewListener(boolean use) {
        mUsePreviewListener = use;
    }

    /**
     * Lays out the three strips: in landscape they form a horizontal row where the middle strip
     * takes the leftover width; in portrait they form a vertical column where it takes the
     * leftover height.
     */
    public void updateRotation() {
        if (mCameraManager == null)
            return;

        LinearLayout contentlayout = (LinearLayout) findViewById(ID_CONTENT_LAYOUT);
        FrameLayout toplayout = (FrameLayout) findViewById(ID_CONTENT_TOP_LAYOUT);
        FrameLayout midlayout = (FrameLayout) findViewById(ID_CONTENT_MID_LAYOUT);
        FrameLayout botylayout = (FrameLayout) findViewById(ID_CONTENT_BOTTOM_LAYOUT);

        //set params on landscape view.
        LinearLayout.LayoutParams toplayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // A size of 1 with weight 1.0 lets the middle strip absorb all the space the two
        // wrap-content strips leave.
        LinearLayout.LayoutParams midlayoutParam = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams botylayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        int orientation = LinearLayout.HORIZONTAL;

        if (mCurrentRotation == Configuration.ORIENTATION_PORTRAIT) {
            //set params on portrait view.
            toplayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            midlayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, 1.0f);
            botylayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            orientation = LinearLayout.VERTICAL;
        }

        contentlayout.setOrientation(orientation);
        toplayout.setLayoutParams(toplayoutParam);
        midlayout.setLayoutParams(midlayoutParam);
        botylayout.setLayoutParams(botylayoutParam);

        // The camera is restarted only when it is running; a stopped camera just gets the new
        // strip layout.
        if (mCameraManager.isRunningCamera()) {
            //기존 메시지 제거 및 메시지 재생성
            mHandler.removeMessages(CameraViewHandler.MSG_REQUEST_CAMERA_STOP);
            mHandler.removeMessages(CameraViewHandler.MSG_REQUEST_CAMERA_START);
            mHandler.removeMessages(CameraViewHandler.MSG_REQUEST_CAMERA_PREVIEW_LAYOUT);
            mHandler.removeMessages(CameraViewHandler.MSG_REQUEST_CAMERA_BOX_UPDATE);

            // Immediate messages run in the order they are posted, so the camera is paused and the
            // box hidden before the preview relays out; start follows after 500ms and the box
            // redraw 100ms after that, once the box is visible again.
            mHandler.sendEmptyMessage(CameraViewHandler.MSG_REQUEST_CAMERA_STOP);
            mHandler.sendEmptyMessage(CameraViewHandler.MSG_REQUEST_CAMERA_PREVIEW_LAYOUT);
            mHandler.sendEmptyMessageDelayed(CameraViewHandler.MSG_REQUEST_CAMERA_START, 500);
            mHandler.sendEmptyMessageDelayed(CameraViewHandler.MSG_REQUEST_CAMERA_BOX_UPDATE, 600);

        }
    }

    /**
     * Picks the flash image from the flash mode, using a second set of images when Camera2Manager
     * reports flash is unavailable, and hides either button according to the toolbar flags from
     * the constructor.
     */
    public void updateToobarButton() {
        OZButton flash = (OZButton) findViewById(ID_CONTENT_BTN_FLASH);
        OZButton facing = (OZButton) findViewById(ID_CONTENT_BTN_FACING);
        Drawable flash_drawable = DFUtils.getImageDrawable(getContext(), 32);
        Drawable facing_drawable = DFUtils.getImageDrawable(getContext(), 32);

        if(mCameraManager.isAbleFlash()) {
            if (mFlashMode == IMAGEPICKER_CAMERA_FLASHMODE_OFF) {
                flash_drawable = DFUtils.getImageDrawable(getContext(), 32);
            } else if (mFlashMode == IMAGEPICKER_CAMERA_FLASHMODE_ON) {
                flash_drawable = DFUtils.getImageDrawable(getContext(), 34);
            } else if (mFlashMode == IMAGEPICKER_CAMERA_FLASHMODE_AUTO) {
                flash_drawable = DFUtils.getImageDrawable(getContext(), 30);
            }

            flash.setEnabled(true);
        } else {
            if (mFlashMode == IMAGEPICKER_CAMERA_FLASHMODE_OFF) {
                flash_drawable = DFUtils.getImageDrawable(getContext(), 33);
            } else if (mFlashMode == IMAGEPICKER_CAMERA_FLASHMODE_ON) {
                flash_drawable = DFUtils.getImageDrawable(getContext(), 35);
            } else if (mFlashMode == IMAGEPICKER_CAMERA_FLASHMODE_AUTO) {
                flash_drawable = DFUtils.getImageDrawable(getContext(), 31);
            }
        }
        facing_drawable = DFUtils.getImageDrawable(getContext(), 36);


        // Flash and facing each need both the toolbar flag and their own flag to stay shown; with
        // the toolbar off, both are hidden.
        if(mIsCameraShowToolbar){
            if(!mIsCameraToolbarFlash) {
                flash.setVisibility(GONE);
            }

            if(!mIsCameraToolbarFacing) {
                facing.setVisibility(GONE);
            }

        } else {
            flash.setVisibility(GONE);
            facing.setVisibility(GONE);
        }

        flash.setBackground(flash_drawable);
        facing.setBackground(facing_drawable);
    }
}
