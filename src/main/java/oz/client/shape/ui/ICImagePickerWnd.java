/*
 * Implements a form input component that fills in an image from a live camera preview shown in a
 * popup window, from the gallery, or through an edit dialog, and draws the stored bitmap into the
 * page according to an image style. A click runs onClick, then realOnClick, then showWindow, which
 * opens the popup and then the camera (createCamera, then initPreviewView). shutterAction handles
 * focus and takePicture, and the picture callback crops the shot with computeAllSize or
 * computeCenterSize and passes the bytes to native code. In the seal and ID styles, preview frames
 * are copied under frameLock and sent to a handler thread started by imagePickerThreadRun, and
 * closeHandler stops that thread. Shared flags (isClickFlag, onShutter, the autofocus-callback
 * flag) keep shutter requests from overlapping. Teardown runs closeWindow, then closeCamera, then
 * releaseCamera.
 */
package oz.client.shape.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import jp.ralnovio.abookplus.R;

import oz.main.MainFrameView;
import oz.main.OZPageView;
import oz.main.OZStorage;
import oz.resource.OZAndroidResource;
import oz.util.BeepManager;
import oz.util.OZButton;
import oz.util.OZTypeface;
import oz.util.camera.DefaultOZCamera;
import oz.util.camera.GingerbreadOZCamera;
import oz.util.camera.OZCamera;
import oz.viewer.ui.dlg.OZAlertMsgUI;
import oz.viewer.ui.edit.AEditableBaseView;
import oz.viewer.ui.edit.AEditableBottomBar;

/**
 * Implementing Camera.PreviewCallback lets startCameraPreview register this object through
 * setPreviewCallbackWithBuffer, so every preview frame arrives in onPreviewFrame.
 */
public class ICImagePickerWnd extends OZInputComponent implements Camera.PreviewCallback {
    /**
     * Button action codes; ACTION_SHOOT and ACTION_SHUTTER share the value 1 and cannot be told
     * apart by value.
     */
    public static final int ACTION_CLOSE = 0;
    public static final int ACTION_SHOOT = 1;
    public static final int ACTION_SHUTTER = 1;
    public static final int ACTION_CHOOSE = 2;
    public static final int ACTION_SAVE = 3;

    /**
     * Default button background paths: the _H set is used when isHorizontal() is true or the
     * language is US, the _V set otherwise; the SAVEBTND paths replace the save paths while no
     * bitmap is held (see getIconButtonDefaultBackgroundPath).
     */
    public static final String BG_DEF_CLOSEBTN_H		= "resource/default_btn_init@2x.png";
    public static final String BG_DEF_CHOOSEBTN_H		= "resource/default_btn_confirm@2x.png";
    public static final String BG_DEF_SHOOTBTN_H		= "resource/default_btn_confirm@2x.png";
    public static final String BG_DEF_RESHOOTBTN_H		= "resource/default_btn_confirm@2x.png";
    public static final String BG_DEF_SAVEBTN_H        	= "resource/default_btn_confirm@2x.png";
    public static final String BG_DEF_SAVEBTND_H       = "resource/default_btn_prevnext_d@2x.png";
    public static final String BG_DEF_CLOSEBTN_V		= "resource/default2_btn_init@2x.png";
    public static final String BG_DEF_CHOOSEBTN_V		= "resource/default2_btn_confirm@2x.png";
    public static final String BG_DEF_SHOOTBTN_V		= "resource/default2_btn_confirm@2x.png";
    public static final String BG_DEF_RESHOOTBTN_V		= "resource/default2_btn_confirm@2x.png";
    public static final String BG_DEF_SAVEBTN_V		= "resource/default2_btn_confirm@2x.png";
    public static final String BG_DEF_SAVEBTND_V       = "resource/default2_btn_prevnext_d@2x.png";
    /**
     * The facing images are picked by getFacingBGDefaultPath, and the flash images by
     * getFlashBGDefalutPath from m_flashMode and the supportFlashMode* flags.
     */
    public static final String BG_DEF_FACINGBTN_ENABLE	= "resource/imagepicker_flash_switch@2x.png";
    public static final String BG_DEF_FACINGBTN_DISABLE	= "resource/imagepicker_flash_switch_d@2x.png";
    public static final String BG_DEF_FLASHBTN_ENABLE_ON 	= "resource/imagepicker_flash_on@2x.png";
    public static final String BG_DEF_FLASHBTN_ENABLE_OFF 	= "resource/imagepicker_flash_off@2x.png";
    public static final String BG_DEF_FLASHBTN_ENABLE_AUTO= "resource/imagepicker_flash_auto@2x.png";
    public static final String BG_DEF_FLASHBTN_DISABLE_ON 	= "resource/imagepicker_flash_on_d@2x.png";
    public static final String BG_DEF_FLASHBTN_DISABLE_OFF	= "resource/imagepicker_flash_off_d@2x.png";
    public static final String BG_DEF_FLASHBTN_DISABLE_AUTO= "resource/imagepicker_flash_auto_d@2x.png";

    /**
     * setCameraType stores any value other than SEAL or ID as ALL, so m_cameraType only ever holds
     * 0, 4 or 7.
     */
    public static final int CAMERA_STYLE_ALL = 0;
    public static final int CAMERA_STYLE_CENTER = 99;
    public static final int CAMERA_STYLE_ID = 7;
    public static final int CAMERA_STYLE_SEAL = 4;

    /**
     * Sender values passed to OnConfirmClick and OnNextClick; only CONFIRM_MODE_OZIMAGEPICKERWND
     * closes the camera on confirm.
     */
    public static final int CONFIRM_MODE_ICIMAGEPICKERWND = 0;
    public static final int CONFIRM_MODE_OZIMAGEPICKERWND = 1;

    /**
     * Custom background keys; getIconButtonCustomBackgroundResourcesId returns each of these
     * together with its "R.drawable" counterpart below, and the save button switches to the _D
     * pair while no bitmap is held.
     */
    public static final String CUSTOM_BG_RES_CLOSEBTN 	= "OZImagePickerCloseButton.Resource";
    public static final String CUSTOM_BG_RES_CHOOSEBTN		= "OZImagePickerChooseButton.Resource";
    public static final String CUSTOM_BG_RES_SHOOTBTN 	= "OZImagePickerShootButton.Resource";
    public static final String CUSTOM_BG_RES_SAVEBTN 	= "OZImagePickerEnableSaveButton.Resource";
    public static final String CUSTOM_BG_RES_SAVEBTN_D 	= "OZImagePickerDisableSaveButton.Resource";
    public static final String CUSTOM_BG_RES_RESHOOTBTN = "OZImagePickerReShootButton.Resource";
    public static final String CUSTOM_BG_RES_IMAGEPICKER_PREVBTN_DISABLE = "OZImagePickerPrevDisableButton.Resource";
    public static final String CUSTOM_BG_RES_IMAGEPICKER_PREVBTN_ENABLE = "OZImagePickerPrevButton.Resource";
    public static final String CUSTOM_BG_RES_IMAGEPICKER_NEXTBTN_DISABLE = "OZImagePickerNextDisableButton.Resource";
    public static final String CUSTOM_BG_RES_IMAGEPICKER_NEXTBTN_ENABLE = "OZImagePickerNextButton.Resource";

    public static final String CUSTOM_BG_RES_CLOSEBTNR 	= "R.drawable.OZImagePickerCloseButton";
    public static final String CUSTOM_BG_RES_CHOOSEBTNR	= "R.drawable.OZImagePickerChooseButton";
    public static final String CUSTOM_BG_RES_SHOOTBTNR 	= "R.drawable.OZImagePickerShutterButton";
    public static final String CUSTOM_BG_RES_SAVEBTNR 	= "R.drawable.OZImagePickerEnableSaveButton";
    public static final String CUSTOM_BG_RES_SAVEBTNR_D 	= "R.drawable.OZImagePickerDisableSaveButton";
    public static final String CUSTOM_BG_RES_RESHOOTBTNR = "R.drawable.OZImagePickerReShutterButton";

    /**
     * Content descriptions also act as button state: shutterAction takes a picture when the
     * pressed button reads "shutter" and resets for a reshoot otherwise.
     */
    public static final String ICON_BTN_CONTENT_DESCRIPTION_CLOSE = "close";
    public static final String ICON_BTN_CONTENT_DESCRIPTION_SHUTTER = "shutter";
    public static final String ICON_BTN_CONTENT_DESCRIPTION_CHOOSE = "choose";
    public static final String ICON_BTN_CONTENT_DESCRIPTION_SAVE = "save";
    public static final String ICON_BTN_CONTENT_DESCRIPTION_RESHUTTER = "reshutter";

    /**
     * Keys looked up through OZStorage._getCustomID by getCustomAction; a value of "-1" is skipped
     * and the next key is tried.
     */
    public static final String CUSTOM_ACTION_RES_CLOSEBTN 	= "OZImagePickerCloseButton.Action";
    public static final String CUSTOM_ACTION_RES_CHOOSEBTN		= "OZImagePickerChooseButton.Action";
    public static final String CUSTOM_ACTION_RES_SHOOTBTN 	= "OZImagePickerShootButton.Action";
    public static final String CUSTOM_ACTION_RES_SAVE			= "OZImagePickerSaveButton.Action";

    public static final String CUSTOM_ACTION_RES_CLOSEBTNR = "R.drawable.OZImagePickerCloseButton.Action";
    public static final String CUSTOM_ACTION_RES_CHOOSEBTNR	= "R.drawable.OZImagePickerChooseButton.Action";
    public static final String CUSTOM_ACTION_RES_SHOOTBTNR = "R.drawable.OZImagePickerShutterButton.Action";
    public static final String CUSTOM_ACTION_RES_SAVER		= "R.drawable.OZImagePickerSaveButton.Action";

    /**
     * Matched case-insensitively in getCustomAction; "Shoot" and "Shutter" both map to
     * OZBTN_ID_SHOOT.
     */
    public static final String CUSTOM_ACTION_VALUE_CLOSE		= "Close";
    public static final String CUSTOM_ACTION_VALUE_CHOOSE		= "Choose";
    public static final String CUSTOM_ACTION_VALUE_SHOOT		= "Shoot";
    public static final String CUSTOM_ACTION_VALUE_SHUTTER		= "Shutter";
    public static final String CUSTOM_ACTION_VALUE_SAVE		= "Save";

    /**
     * EDIT_TYPE_EDITONLY together with CAMERA_STYLE_ALL makes onClick open the edit dialog instead
     * of the camera; any type other than DISABLE makes IsEditableCrop true.
     */
    public static final int EDIT_TYPE_DISABLE = 0;
    public static final int EDIT_TYPE_ENABLE = 1;
    public static final int EDIT_TYPE_EDITONLY = 2;

    /**
     * Text resource keys for button labels; selectButtonText picks the H key or the V key for each
     * action.
     */
    public static final String TEXT_RES_DEF_HCLOSE		= "camera.close";
    public static final String TEXT_RES_DEF_HCHOOSE	        = "camera.gallery";
    public static final String TEXT_RES_DEF_HSHUTTER		= "camera.shutter";
    public static final String TEXT_RES_DEF_HSAVE		= "camera.save";
    public static final String TEXT_RES_DEF_HRESHUTTER		= "camera.reshutter";

    public static final String TEXT_RES_DEF_VCLOSE		= "camera.vertical.close";
    public static final String TEXT_RES_DEF_VCHOOSE	  	= "camera.vertical.gallery";
    public static final String TEXT_RES_DEF_VSHUTTER		= "camera.vertical.shutter";
    public static final String TEXT_RES_DEF_VSAVE		= "camera.vertical.save";
    public static final String TEXT_RES_DEF_VRESHUTTER	= "camera.vertical.reshutter";

    public static final String TEXT_RES_ERR_CAMERA_NAME = "camera.name";
    public static final String TEXT_RES_ERR_CAMERA_NOT_OPEN = "camera.notopen";

    /**
     * OZBTN_ID_RESHOOT is 11 so that actionID % 10 in getIconButton maps it back to OZBTN_ID_SHOOT
     * (11 % 10 = 1) when choosing a content description.
     */
    public static final int OZBTN_ID_CLOSE	= 0;
    public static final int OZBTN_ID_SHOOT	= 1;
    public static final int OZBTN_ID_CHOOSE	= 2;
    public static final int OZBTN_ID_SAVE	    = 3;
    public static final int OZBTN_ID_RESHOOT	= 11;

    /**
     * Where the close/shoot/choose/save row is placed; linearLayoutSetting adds the row to the
     * matching layout, and VIEWERMIDDLE is only checked through isMiddle.
     */
    public static final int IMAGEPICKERICONPOS_VIEWERTOP 	= 1;
    public static final int IMAGEPICKERICONPOS_VIEWERBOTTOM 	= 2;
    public static final int IMAGEPICKERICONPOS_CAMERATOP 	= 3;
    public static final int IMAGEPICKERICONPOS_CAMERABOTTOM 	= 4;
    public static final int IMAGEPICKERICONPOS_VIEWERMIDDLE 	= 5;

    /**
     * The _LEFT variants go into the same container as their plain counterparts in
     * linearLayoutPreNextSetting.
     */
    public static final int IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP 		= 1;
    public static final int IMAGEPICKERPREVNEXTICONPOS_VIEWERBOTTOM 	= 2;
    public static final int IMAGEPICKERPREVNEXTICONPOS_CAMERATOP 		= 3;
    public static final int IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM 	= 4;
    public static final int IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP_LEFT 		= 5;
    public static final int IMAGEPICKERPREVNEXTICONPOS_VIEWERBOTTOM_LEFT 	= 6;
    public static final int IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT 		= 7;
    public static final int IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM_LEFT 	= 8;


    /**
     * Style codes returned by nativeGetImageStyle and switched on in drawImageStyle; AUTO and
     * FIT_ISOTROPIC_CENTER have no case there and get the default centred aspect fit.
     */
    public static final int OZIMAGEPICKER_IMAGE_STYLE_NORMAL 		= 0;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_CENTERED 		= 1;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_SCALED_TO_FIT = 2;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_TILED			= 3;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_AUTO			= 4;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_FIT_WIDTH	    = 5;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_FIT_HEIGHT   = 6;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_FIT_ISOTROPIC = 7;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_TOPCENTER		= 8;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_TOPRIGHT		= 9;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_MIDDLELEFT	= 10;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_MIDDLERIGHT	= 11;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_BOTTOMLEFT	= 12;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_BOTTOMCENTER	= 13;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_BOTTOMRIGHT	= 14;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_FIT_WIDTH_CENTER = 15;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_FIT_HEIGHT_CENTER   = 16;
    public static final int OZIMAGEPICKER_IMAGE_STYLE_FIT_ISOTROPIC_CENTER = 17;


    /**
     * Indexes the switch in getFlashBGDefalutPath; any other m_flashMode value gives a null path.
     */
    public static final int FLASH_MODE_OFF = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_AUTO = 2;


    /**
     * Request code passed to startActivityForResult by showGallery; the activity receives the
     * chosen image under this code.
     */
    public static final int REQ_OZ_IMAGEPICKER_PICK_IMAGE = 13001;
    public static final int REQ_OZ_IMAGEPICKER_TAKE_IMAGE = 13003;

    /**
     * The same value as the Integer.MIN_VALUE status that addPaperIdTextFlush adds while the ID
     * selection list is open; realOnClick, showWindow and animation test it to skip the native
     * focus calls.
     */
    public static final int STATUS_CALL_ID_SELECT_DIALOG = Integer.MIN_VALUE;

    /**
     * Static, so the flags are shared by every picker: showGallery and showSave set both; the
     * second keeps the popup and camera alive while another screen is in front, and is reset by
     * clickForGallery or by the save dialog's dismiss listener.
     */
    public static boolean isStartGallay;
    public static boolean isStartGallayForNotClosePopup;

    float m_buttonLayerWidth;
    float m_textSize;
    TextView m_tvZoom;

    OZTypeface m_typeface;
    String m_text;
    private String[] m_text_tokens;
    private int m_cameraType = 0; // CAMERA_STYLE_ALL, CAMERA_STYLE_SEAL or CAMERA_STYLE_ID
    /**
     * The stored image drawn by realDraw; isNullBitmap(false) treats the component as empty only
     * while this is null and isValueEmpty is true.
     */
    public Bitmap bitmap = null;
    /**
     * Set by setComponentBitmap and cleared after every realDraw, so drawImageStyle rebuilds its
     * animation hold bitmap exactly once after each new image.
     */
    boolean bitmap_changed = false;
    public boolean isValueEmpty = true;
    /**
     * RGB_565 frame bitmap that nativeCameraPreview fills for the seal and ID styles; realDraw
     * letterboxes it for the seal style.
     */
    public Bitmap preview_bitmap = null;
    Intent intentGallery = null;
    /**
     * Set by sendImageBitmap so onPreviewFrameInternal stops processing frames once a result is
     * sent; cleared by the reshoot path and by setClipping(true) in the ID and seal styles.
     */
    public boolean preview_close = false;
    public boolean isShow = false;
    int m_prevNextIconPosition;
    int m_facingMode;
    int m_flashMode;
    public int m_ImagePickerIconPos = IMAGEPICKERICONPOS_CAMERABOTTOM;
    /**
     * Copied from the page view when the size changes with the popup open; together with isClicked
     * it decides whether animation restores the pre-zoom position.
     */
    private boolean isDeviceRotation;
    boolean isRotation = false;
    /**
     * Set by closeAction; the popup dismiss listener calls closeAction again only while this is
     * set.
     */
    public boolean isFlushAnimation = false;
    private boolean isFlushInputControls = false;
    /**
     * Opaque ARGB colour built by setZoomStyleBorderColor.
     */
    public int m_borderColor = 0;
    boolean m_isShowChooseButton;
    boolean m_isShowSaveButton =  true;
    private String m_EditJsonString;
    private int m_EditType;

    /**
     * Passed unchanged to nativeCameraPicture together with m_dpi.
     */
    private int m_quality = 100;
    public int m_dpi = 96;

    // for zoom
    public float m_compWidth;   // width in viewer
    public float m_compHeight;
    public float m_sWidth;      // width in sign
    public float m_sHeight;
    /**
     * Target zoom and scroll position for animation; animation swaps these with the current values
     * after each run, so the next call goes back.
     */
    public float m_toZoomScale;
    float m_beforeZoom_Scale;
    private float m_toX;
    private float m_toY;
    float m_beforeZoom_PosX;
    float m_beforeZoom_PosY;
    public boolean isClicked;
    float m_cLeft;
    float m_cTop;
    float m_cRight;
    float m_cBottom;
    int m_dist;

    //---- camera image
    private int previewOffsetLeft;
    private int previewOffsetTop;
    private int preview_width;
    private int preview_height;
    private int preview_bitmap_width;
    private int preview_bitmap_height;
    /**
     * Handler of the image thread and the message code it expects, registered by
     * imagePickerThreadRun through setHandler; onPreviewFrame posts copied frames with them.
     */
    private Handler sealHandler;
    private int sealMessage;
    OZImagePickerThread sealThread;

    /**
     * Only the value "refocusing" (any case) matters: it makes isForceShoot false, so a user press
     * in the ID style refocuses instead of arming the shutter.
     */
    String m_shoowAction = "";
    int m_tooltipHeight = OZStorage.getPaddingInt(35.0F);
    /**
     * Frame counter for logFrame: frames counts calls, and lastFrameCount keeps the count of the
     * last full second.
     */
    private int frames;
    private int lastFrameCount;
    private long startTime;
    public boolean isEditableImageView;
    int m_mainFrameLeft = 0;
    int m_mainFrameTop = 0;

    int mTouchErrorCount = 0;
    Camera.CameraInfo mCameraInfo;

    protected OZImagePickerView mPreview;
    FrameLayout m_flRect, m_flZoom;
    Camera mCamera;
    Dialog mIDPopupDlg;
    /**
     * Parallel lists filled by addPaperIdText; the position picked in the ID list indexes both and
     * is passed to nativeOnSelectePaperIds.
     */
    ArrayList paperIds = null;
    ArrayList paperNames = null;
    boolean m_isChoiced;
    LinearLayout linearLayoutViewerTop, linearLayoutViewerBottom, linearLayoutViewerMiddle;
    LinearLayout linearLayoutFlashAndFacing, linearLayoutFlashButton, linearLayoutFacingButton, linearLayoutViewerTopAndFlash;
    LinearLayout linearLayoutSignTop, linearLayoutSignBottom;
    LinearLayout OZTooltipTextLayout;
    LinearLayout OZTooltipTextLayout_Top;
    TextView _tooltipTextView;
    /**
     * Last size reported to onGingerbreadSizeChanged; showWindow uses it as the popup size.
     */
    int m_w = 0, m_h = 0;
    boolean m_showToolbar;
    boolean m_showFlashBtn = true;
    boolean m_showFacingBtn;
    OZImagePickerWnd m_sign_dialog;
    int _tooltipWidth = 0;

    /**
     * Set true by closeWindow and false when the zoom animation ends.
     */
    boolean isUpdateValue;
    /**
     * True while no shutter request is running; shutterAction clears it on entry, and the picture
     * callbacks and error paths set it back so the next press is accepted.
     */
    public boolean isClickFlag = true;
    public boolean isShutterClicking = false;
    boolean isUserShutterClicking = false;

    /**
     * Requested orientation saved before the edit dialog locks the screen; the dialog's dismiss
     * listener restores it.
     */
    int backup_screen_orientation;
    OZButton OZImagePickerFlashButton = null;
    OZButton OZImagePickerFacingButton = null;
    /**
     * getIconButtonId maps OZButton1 to SHOOT, OZButton3 to CHOOSE, OZButton4 to SAVE and anything
     * else (OZButton2) to CLOSE; changeSaveBtnBG uses the same order.
     */
    OZButton OZButton1 = null;
    OZButton OZButton2 = null;
    OZButton OZButton3 = null;
    OZButton OZButton4 = null;
    OZButton OZImagePickerPrevButton = null;
    OZButton OZImagePickerNextButton = null;
    AEditableBaseView m_imageEdit;

    public Bitmap editableBitmap = null;
    private boolean mEditableFormatIsJPEG;
    /**
     * When true the reshoot path calls nativeClearInputImage; when false that one reshoot keeps
     * the native image and only sets the flag back to true.
     */
    boolean m_isReShootClicked = true;

    boolean m_isCameraAllowZoom;
    boolean m_isCameraOpened = true;
    boolean _isZooming = false;
    /**
     * Finger spacing of the last applied pinch step; handleZoom compares each new spacing against
     * it, and switchCamera resets it to 0.
     */
    int mDist = 0;

    /**
     * Crop result from computeAllSize or computeCenterSize: picture size after rotation, then crop
     * origin and size, all passed to nativeCameraPicture.
     */
    float bmpWidth;
    float bmpHeight;
    int __x;
    int __y;
    int __finalWidth;
    int __finalHeight;

    protected BeepManager beepManager;

    /**
     * canCloseAction combines this with onShutter so a close request is refused while a picture is
     * being taken.
     */
    private boolean  mCanCloseAction = true;
    /**
     * When false, shutterAction calls takePicture directly without an autofocus pass.
     */
    public boolean autoFocus = true;
    /**
     * True from a shutter request until the picture callback or a failure clears it;
     * myAutoFocusCallback only takes a picture while it is still set.
     */
    public boolean onShutter = false;

    /**
     * Set once the quit message has been sent; closeHandler returns early while it is set, and
     * imagePickerThreadRun starts a fresh thread.
     */
    boolean isCloseHandler = false;
    boolean isClickedComfirm = false;
    public PopupWindow pw = null;
    /**
     * Guards previewCopiedBuffer: onPreviewFrame only uses tryLock and drops the frame if
     * onPreviewFrameInternal holds the lock, so a frame being processed is never overwritten.
     */
    final ReentrantLock frameLock = new ReentrantLock();

    /**
     * True while the ID selection dialog is being built, so setOZButtonLayout uses the base layout
     * for its buttons.
     */
    private boolean isIDflag;

    /**
     * Filled by supportedFlsahmode from m_supportedFlashModes, which createCamera reads from the
     * opened camera.
     */
    boolean supportFlashModeOff;
    boolean supportFlashModeOn;
    boolean supportFlashModeAuto;
    List m_supportedFlashModes;

    /**
     * previewBuffer is the buffer handed to the camera; frames are copied into previewCopiedBuffer
     * for the handler; previewSealOKBuffer holds the last frame for which nativeIsSealOK returned
     * true.
     */
    byte[] previewBuffer = null;
    byte[] previewCopiedBuffer = null;
    byte[] previewSealOKBuffer = null;

    /**
     * Accessed only through the synchronized setter and getter; while true, shutterAction rejects
     * presses, both during an autofocus request and while an ID forced shot is armed.
     */
    private boolean __autoFocusCallBackFlag = false;

    /**
     * 0 or 1; set to 1 by the first user press in the ID style, read by onPreviewFrameInternal,
     * and set back to 0 after the forced shot.
     */
    int m_isForceShutter = 0;
    boolean m_isForceShutterDummyID = false;
    /**
     * m_isFocused holds the last autofocus result (1 or 0), or the axis passed to SetFound;
     * m_isOnceFocused is set on a successful focus and reset after the next processed frame.
     */
    int m_isFocused = 0;
    int m_isOnceFocused = 0;

    /**
     * Number of rounds posted by postDelayedDismiss (at most 6); realOnClick does nothing while it
     * is above 0.
     */
    int postCount;

    /**
     * Guide rectangle and mosaic rectangles in preview-view pixels, set by SetIDGuideInfo and
     * SetIDGuideMosaicInfo and reset by IDGuideInit.
     */
    protected int gX1;
    protected int gY1;
    protected int gX2;
    protected int gY2;
    protected int gcolor = 0;
    protected int[] gmX;
    protected int[] gmY;
    protected int[] gmW;
    protected int[] gmH;
    OZImagePickerIDGuideView guideView;

    /**
     * m_pictureSuccess is set after a capture and cleared by startCameraPreview; m_isFound makes
     * SetFound's posted update a no-op after a forced shot; startPreview gates every frame
     * handler.
     */
    boolean m_pictureSuccess = false;
    boolean m_isFound = false;
    boolean startPreview = false;
    boolean isFirst = true;

    Paint drawBtnRectPaint;
    Paint drawBtnTextPaint;
    Paint bitmapPaint;

    /**
     * Called when an autofocus request ends: it clears the flag so shutterAction accepts presses
     * again, records the result, and finishes a pending shutter request with takePicture.
     */
    Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            setAutoFocusCallBackFlag(false);
            m_isFocused = success ? 1 : 0;
            if (success) {
                m_isOnceFocused = 1;
            }
            // A pending shutter request takes the picture once focusing has finished.
            if (!onShutter || mCamera == null) {
                return;
            }
            try {
                // A throwing takePicture resets onShutter and isClickFlag; otherwise the shutter
                // would stay locked.
                mCamera.takePicture(mShutterListener, null, null, mPictureListener);
            } catch (Throwable t) {
                System.out.println("myAutoFocusCallback() takePicture failed :" + t.getLocalizedMessage());
                onShutter = false;
                isClickFlag = true;
            }
        }
    };

    /**
     * Empty listener passed to every takePicture call.
     */
    public Camera.ShutterCallback mShutterListener = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    /**
     * Receives the JPEG bytes: without data or a preview view it only unlocks the shutter;
     * otherwise it fills the crop fields for the current style, hands everything to
     * nativeCameraPicture, reports the result and unlocks.
     */
    public Camera.PictureCallback mPictureListener = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (data == null || mPreview == null) {
                onShutter = false;
                isClickFlag = true;
                return;
            }
            // The seal style crops a centred square through computeCenterSize; every other style
            // crops to the component's area on the preview through computeAllSize.
            if (getCameraType() == CAMERA_STYLE_SEAL) {
                computeCenterSize();
            } else {
                computeAllSize();
            }
            nativeCameraPicture(data, (int) bmpWidth, (int) bmpHeight, __x, __y, __finalWidth, __finalHeight,
                    mPreview.rotationResult, m_quality, m_dpi, getCameraType(), (int) m_compWidth, (int) m_compHeight,
                    IsEditableFormatJPEG());
            m_pictureSuccess = true;
            sendImageBitmap();
            isShutterClicking = false;
            onShutter = false;
            isClickFlag = true;
            postInvalidate();
        }
    };

    public boolean IsEditableFormatJPEG(){
        return mEditableFormatIsJPEG;
    }

    /** 編集可能な時はクロップを使う */
    public boolean IsEditableCrop(){
        return getEditType() != EDIT_TYPE_DISABLE;
    }

    /** ページビューからの参照解除 */
    public void RemoveBitmap() {
        bitmap = null;
        editableBitmap = null;
    }

    /** 前(LEFT_SLIDE)／次(RIGHT_SLIDE)のコンポーネントへ移る */
    public void setSlideAnimation(Activity activity, int slide) {
        if (slide == ApplicationContext.LEFT_SLIDE) {
            showPrevNextComp(getPrevCompId(), false);
        } else {
            showPrevNextComp(getNextCompId(), true);
        }
    }

    /** IDカードガイド(OZImagePickerIDGuideView)のプレビュー状態 */
    OZImagePickerView mPreviewView;
    int pixSize;
    int phase;
    boolean pixgrid;

    public void setEditableFormat(boolean isJPEG){
        mEditableFormatIsJPEG = isJPEG;
    }

    public void setEditableImageView(boolean b){
        isEditableImageView = b;
    }

    /**
     * For example, a type of 99 (CAMERA_STYLE_CENTER) is stored as CAMERA_STYLE_ALL.
     */
    protected void setCameraType(int type){
        m_cameraType = type != CAMERA_STYLE_SEAL && type != CAMERA_STYLE_ID ? CAMERA_STYLE_ALL : type;
    }

    public int getCameraType(){
        return m_cameraType;
    }

    /**
     * False while a picture is pending; in the ID style also false while a forced shot is armed
     * (m_isForceShutter == 1), so the back, Tab and ESC keys and closeAction wait.
     */
    public boolean canCloseAction(){
        boolean canClose = mCanCloseAction && !onShutter;
        if (canClose && (getCameraType() == CAMERA_STYLE_ID)) {
            canClose = (m_isForceShutter != 1);
        }
        return canClose;
    }

    private void setCanCloseAction(boolean  canCloseAction) {
        mCanCloseAction = canCloseAction;
    }

    protected void setCameraShowToolbar(boolean isShowToolbar) {
        m_showToolbar = isShowToolbar;
    }

    protected void setCameraToolbarFlash(boolean isShowFlash) {
        m_showFlashBtn = isShowFlash;
    }

    protected void setCameraToolbarFacing(boolean isShowFacing) {
        m_showFacingBtn = isShowFacing;
    }

    protected void setCameraAllowZoom(boolean isAllowZoom) {
        m_isCameraAllowZoom = isAllowZoom;
    }

    protected void setZoomStyleBorderColor(int borderColor) {
        // Swaps the lowest and the third byte and forces full alpha; for example 0x0000FF becomes
        // 0xFFFF0000.
        m_borderColor = ((borderColor & 0xFF) << 16) | (borderColor & 0xFF00) | ((borderColor & 0xFF0000)>>16);
        m_borderColor = (m_borderColor | 0xFF000000);
    }

    protected void setCameraDPI(int dpi) {
        m_dpi = dpi;
    }

    protected void setQuality(int quality) {
        m_quality = quality;
    }

    protected void setIconPos(int pos) {
        m_ImagePickerIconPos = pos;
    }

    protected void setShowPrevNextBtnAndPrevNextIconPosition(boolean isShow, int iconPos) {
        setShowPrevNextBtn(isShow);
        m_prevNextIconPosition = iconPos;
    }

    protected void setShowChooseButton(boolean b) {
        m_isShowChooseButton = b;
    }

    protected void setShowSaveButton(boolean b){
        m_isShowSaveButton = b;
    }
    public void setComponentEdit(int type, String str){
        m_EditType = type;
        m_EditJsonString = str;
    }
    public int getEditType(){
        return m_EditType;
    }
    public String getEditJSON(){
        return m_EditJsonString;
    }

    // for zoom
    protected void setZoomScaleAndPosition(float scale, float x, float y) {
        m_toZoomScale = scale;
        m_toX = x;
        m_toY = y;
    }

    /**
     * Sets up the three paints used by drawButton and realDraw; their colours are set later by
     * setComponentColor.
     */
    public ICImagePickerWnd(Context context) {
        super(context, 82);
        setBackgroundColor(Color.TRANSPARENT);
        bringToFront();
        onShutter = false;
        //---------------------------------------------------------
        drawBtnRectPaint = createPaintGraphicType();
        drawBtnRectPaint.setAntiAlias(true);
        drawBtnRectPaint.setFilterBitmap(true);
        drawBtnRectPaint.setDither(true);
        drawBtnRectPaint.setStyle(Paint.Style.FILL);

        drawBtnTextPaint = createPaintGraphicType();
        drawBtnTextPaint.setAntiAlias(true);
        drawBtnTextPaint.setFilterBitmap(true);
        drawBtnTextPaint.setDither(true);

        bitmapPaint = createPaintGraphicType();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        startPreview = false;
    }

    /**
     * Measures throwaway buttons to size the button row. Horizontal: close width plus the wider of
     * shoot/reshoot, plus each shown optional button and padding_10, plus padding_20; for example
     * 100 + 120 + (90 + 10) + 20 = 340. Vertical: the widest button doubled, with heights stacked.
     * Sizes of zero or less fall back to fixed padded values.
     */
    private Point getImagePickerIconMargin(Context ctx, boolean direction_h) {
        int width = 0;
        int height = 0;

        OZButton btnClose = getIconButton(OZBTN_ID_CLOSE, OZBTN_ID_CLOSE, false);
        OZButton btnShoot = getIconButton(OZBTN_ID_SHOOT, OZBTN_ID_SHOOT, false);
        OZButton btnReShoot = getIconButton(OZBTN_ID_RESHOOT, OZBTN_ID_SHOOT, false);
        OZButton btnChoose = getIconButton(OZBTN_ID_CHOOSE, OZBTN_ID_CHOOSE, false);
        OZButton btnSave = getIconButton(OZBTN_ID_SAVE, OZBTN_ID_SAVE, false);

        if (direction_h) {
            width = btnClose.getLayoutParams().width + Math.max(btnShoot.getLayoutParams().width, btnReShoot.getLayoutParams().width);
            if(width <= 0){
                width = OZStorage.getPaddingInt(150.0F);
            }
            height = Math.max(btnShoot.getLayoutParams().height, btnClose.getLayoutParams().height);
            height = Math.max(height, btnReShoot.getLayoutParams().height);
            if(height <= 0 ){
                height = OZStorage.getPaddingInt(40.0F);
            }
            if (m_isShowChooseButton) {
                width += btnChoose.getLayoutParams().width + OZStorage.padding_10;
                height = Math.max(height, btnChoose.getLayoutParams().height);
            }
            if (m_isShowSaveButton) {
                width += btnSave.getLayoutParams().width + OZStorage.padding_10;
                height = Math.max(height, btnSave.getLayoutParams().height);
            }
            width += OZStorage.padding_20;
            height += OZStorage.getPaddingInt(30.0F);
        } else {
            int width1 = Math.max(btnShoot.getLayoutParams().width, btnReShoot.getLayoutParams().width);
            width = Math.max(btnClose.getLayoutParams().width, width1);
            if(width <= 0){
                width = OZStorage.getPaddingInt(40.0F);
            }
            height = Math.max(btnShoot.getLayoutParams().height, btnClose.getLayoutParams().height);
            height = Math.max(height, btnReShoot.getLayoutParams().height);
            if(height <= 0 ){
                height = OZStorage.getPaddingInt(75.0F);
            }

            if (m_isShowChooseButton) {
                width = Math.max(width, btnChoose.getLayoutParams().width);
                height += btnChoose.getLayoutParams().height + OZStorage.padding_10;
            }
            if (m_isShowSaveButton) {
                width = Math.max(width, btnSave.getLayoutParams().width);
                height += btnSave.getLayoutParams().height + OZStorage.padding_10;
            }
            width *= 2;
        }
        return new Point(width, height);
    }


    /**
     * Returns zero when prev/next buttons are hidden; otherwise both widths plus padding_20, and
     * the taller height (40 if unknown) plus 30, all in padded units.
     */
    private Point getImagePickerPrevNextIconMargin(Context ctx) {
        int width = 0;
        int height = 0;
        if (isShowPrevNextBtn()) {
            OZButton btnPrev = getPrevButton(!isShowPrevBtn());
            OZButton btnNext = getNextButton(!isShowNextBtn());

            height = Math.max(btnPrev.getLayoutParams().height, btnNext.getLayoutParams().height);
            if(height <= 0 ){
                height = OZStorage.getPaddingInt(40.0F);
            }
            height += OZStorage.getPaddingInt(30.0F);

            width = btnPrev.getLayoutParams().width + btnNext.getLayoutParams().width + OZStorage.padding_20;
        }
        return new Point(width, height);
    }


    /**
     * Zero unless the toolbar shows flash or facing; otherwise the intrinsic size of the current
     * flash background plus padding_10 in height.
     */
    private Point getImagePickerFlashButtonMargin(Context ctx) {
        int width = 0;
        int height = 0;
        if (m_showToolbar && (m_showFlashBtn || m_showFacingBtn)) {
            OZButton btn = getOZButtonFromResouce(null, getFlashBGDefalutPath(), null, false);

            height = btn.getBackground().getIntrinsicHeight() + OZStorage.padding_10 ;
            width = btn.getBackground().getIntrinsicWidth();
        }
        return new Point(width, height);
    }

    /**
     * The camera must exist before initPreviewView, because the new preview view is handed
     * mCamera; the seal and ID styles also get the beeper and the frame thread.
     */
    public void cameraOpen() {
        createCamera();
        initPreviewView();
        if (getCameraType() == CAMERA_STYLE_SEAL || getCameraType() == CAMERA_STYLE_ID) {
            beepManager = new BeepManager((Activity) getContext());
            imagePickerThreadRun();
        }
    }

    /**
     * Reopens the camera from the facing mode native code reports, and for the zoomable ALL style
     * resets the zoom to 0 and mDist so the next pinch starts fresh.
     */
    public void switchCamera() {
        createCamera();
        initPreviewView();
        if (getCameraType() == CAMERA_STYLE_ALL && m_isCameraAllowZoom) {
            Camera.Parameters params = mCamera.getParameters();
            mDist = 0;
            params.setZoom(0);
            mCamera.setParameters(params);
        }
        setPreviewView();
    }

    /**
     * Detaches any previous preview view, moving focus to the page view first, and creates a
     * focusable one so its key listener receives the back key.
     */
    public void initPreviewView(){
        if(mPreview != null){
            if (mPreview.getParent() != null){
                getPageView().requestFocus();
                ((ViewGroup)(mPreview.getParent())).removeView(mPreview);
            }
        }
        mPreview = new OZImagePickerView(getContext(), this);
        mPreview.setFocusable(true);
        mPreview.setFocusableInTouchMode(true);
        //-----------------------------------------------------------
        mPreview.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is handled on key-up: it closes unless a capture is in progress, and
                // returns false so the event continues.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    if(!canCloseAction()) {
                        Log.d("OZViewer","Camera image is being saved. Please wait.");
                        return true;
                    }
                    closeAction();
                }
                return false;
            }
        });

        mPreview.setCamera(mCamera);
    }


    /**
     * Seal and ID styles always use DefaultOZCamera and always pass true to open; the ALL style
     * uses GingerbreadOZCamera on API 9+ and passes true only when the facing mode is 0. When
     * opening fails, the ALL style waits 100 ms and tries Camera.open() once, leaving mCameraInfo
     * null.
     */
    private void createCamera() {
        mCameraInfo = null;
        OZCamera camera;
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && getCameraType() != CAMERA_STYLE_SEAL && getCameraType() != CAMERA_STYLE_ID){
                camera = new GingerbreadOZCamera();
            }else{
                camera = new DefaultOZCamera();
            }

            // open camera

            m_facingMode = nativeGetFacingMode();
            // The argument is true when the facing mode is 0 or the style is seal or ID.
            mCamera = camera.open(m_facingMode == 0 || (getCameraType() == CAMERA_STYLE_SEAL || getCameraType() == CAMERA_STYLE_ID));
            if(mCamera != null){
                mCameraInfo = camera.getCameraInfo();
                m_supportedFlashModes = mCamera.getParameters().getSupportedFlashModes();
            }else{
                // Retry with the default camera when the requested one cannot be opened.
                if(getCameraType() != CAMERA_STYLE_SEAL && getCameraType() != CAMERA_STYLE_ID){
                    Log.d("OZViewer","Camera open retry.");
                    try{
                        Thread.sleep(100);
                        mCamera = Camera.open();
                    }catch(Throwable e){
                        Log.d("OZViewer","Camera open error:" + e.getLocalizedMessage(), e);
                        mCamera = null;
                    }finally{
                        mCameraInfo = null;
                    }
                }else{
                    Log.d("OZViewer","Camera(back) not found.");
                }
            }
        }catch(Throwable e){

            // Retry with the default camera when the requested one cannot be opened.
            if(getCameraType() != CAMERA_STYLE_SEAL && getCameraType() != CAMERA_STYLE_ID){
                Log.d("OZViewer","Camera open retry.");
                try{
                    Thread.sleep(100);
                    mCamera = Camera.open();
                }catch(Throwable e2){
                    Log.d("OZViewer","Camera open error:" + e.getLocalizedMessage(), e);
                    mCamera = null;
                }finally{
                    mCameraInfo = null;
                }
            }else{
                Log.d("OZViewer","Camera(back) not found.");
            }
        }
        if(mCamera != null){
            // The error callback only logs; the camera stays assigned.
            mCamera.setErrorCallback(new Camera.ErrorCallback(){
                public void onError(int error, Camera camera){
                    Log.d("OZViewer", "Camera error:" + error);
                }
            });
        }else{
            mCameraInfo = null;
        }
    }



    /**
     * Closes the window when the camera is gone and returns true, so callers return before
     * touching mCamera.
     */
    private boolean checkCameraIsNull() {
        if (mCamera == null) {
            closeWindow(false);
            return true;
        }
        return false;
    }

    /**
     * Disables the shutter sound for automatic captures, starts a new thread when none exists or
     * the last one was told to quit, and registers its handler so onPreviewFrame can post frames;
     * mCamera must already be open.
     */
    private void imagePickerThreadRun() {
        m_isFound = false;
        setCameraShutterSound(false);
        if (sealThread == null || isCloseHandler) {
            sealThread = new OZImagePickerThread(this);
            sealThread.start();
        }
        isCloseHandler = false;
        setHandler(sealThread.getHandler(), R.id.LinearLayout);
    }

    /**
     * Calls enableShutterSound by reflection, only in the seal and ID styles on API 17+; any
     * exception (for example a device that refuses) is printed and ignored.
     */
    private void setCameraShutterSound(boolean enable) {
        if ((getCameraType() == CAMERA_STYLE_SEAL || getCameraType() == CAMERA_STYLE_ID) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            try {
                Method method = mCamera.getClass().getMethod("enableShutterSound", boolean.class);
                method.invoke(mCamera, enable);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setFocusArea() {
    }

    /**
     * Redraws whichever button currently carries the SAVE action, so its background and
     * clickability follow whether a bitmap exists.
     */
    public void changeSaveBtnBG() {

        if (m_isShowSaveButton) {
            OZButton[] btns_ = {OZButton1, OZButton2, OZButton3, OZButton4};
            int[]ids_ = {OZBTN_ID_SHOOT, OZBTN_ID_CLOSE, OZBTN_ID_CHOOSE, OZBTN_ID_SAVE};
            for (int i = 0; i < btns_.length; i++) {
                if (btns_[i] != null && btns_[i].getAction() == OZBTN_ID_SAVE) {
                    getIconButton(btns_[i], ids_[i], false);
                }
            }
        }
    }

    /**
     * Detaches the camera from the preview view before releasing it, moves focus off the preview,
     * removes it, and switches native drawing back on.
     */
    final void closeCamera() {

        if (mPreview != null) {
            mPreview.setCamera(null);

            releaseCamera();
            getPageView().requestFocus();
            removeView(mPreview);
            if (mPreview != null) {
                mPreview.removeAllObject();
            }

            nativeSetIgnoreDrawing(false);
        }
        mPreview = null;
    }

    /**
     * Same teardown as closeCamera without nativeSetIgnoreDrawing, and only when both camera and
     * preview exist.
     */
    public void closeWindowForSwitchCamera() {
        if (mCamera != null && mPreview != null) {
            if (mPreview != null) {
                mPreview.setCamera(null);
                releaseCamera();
                getPageView().requestFocus();
                removeView(mPreview);
                if (mPreview != null) {
                    mPreview.removeAllObject();
                }
            }
            mPreview = null;
        }
    }

   /**
    * Clears the shutter flags and sets isFlushAnimation before closeWindow, so the popup's dismiss
    * listener can run closeAction again; while closing is blocked it only logs.
    */
   public   void closeAction() {
        if (this != null && canCloseAction()) {

            isShutterClicking = false;
            isUserShutterClicking = false;
            isFlushAnimation = true;
            closeWindow(false);
            postInvalidate();

        }else
        if(!canCloseAction()) {

            Log.d("OZViewer", "Camera image is being saved. Please wait.");
        }
    }

    /**
     * Dismisses the popup, then closes the camera: a normal close (not during gallery or save, not
     * keepCamera, not ID style) is posted together with the zoom-back animation; otherwise the
     * camera closes at once on the main thread or is posted from other threads. Clipping is
     * removed and isShow cleared in every case.
     */
    public void closeWindow(boolean keepCamera) {
        isUpdateValue = true;
        if (isFlushInputControls && pw == null) {
            isFlushAnimation = false;
            if (isClicked) {
                isClicked = false;
                if (postCount > 0) {
                    postCount = 0;
                } else {
                    postDelayedDismiss();
                }
            }
        } else if (pw != null) {
            pw.dismiss();
            pw = null;
        }
        if (mCamera != null && mPreview != null) {
            if (!isStartGallayForNotClosePopup && !keepCamera && getCameraType() != CAMERA_STYLE_ID) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        closeCamera();
                        animation(true, true, false);
                    }
                });
            } else if (getContext().getMainLooper().getThread() == Thread.currentThread()) {
                closeCamera();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        closeCamera();
                    }
                });
            }
        }
        if (getPageView() != null) {
            getPageView().setCompClip(this, null);
        }
        isShow = false;
        onShutter = false;
    }

    /**
     * OFF counts as supported only when ON or AUTO is also supported and OFF is listed: ["off"]
     * gives all false, ["off","on"] gives on and off true; a null list gives all false.
     */
    void supportedFlsahmode() {
        List flashModes =  m_supportedFlashModes;
        if(flashModes != null) {
            supportFlashModeOn = flashModes.contains(Camera.Parameters.FLASH_MODE_ON);
            supportFlashModeAuto = flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO);
            supportFlashModeOff = supportFlashModeOn | supportFlashModeAuto;
            if (supportFlashModeOff)
                supportFlashModeOff = flashModes.contains(Camera.Parameters.FLASH_MODE_OFF);
        }else{
            supportFlashModeOn = supportFlashModeAuto = supportFlashModeOff = false;
        }
    }

    // Guide rectangle of the detected ID, scaled to the preview.
    protected synchronized void SetIDGuideInfo(int x1, int y1, int x2, int y2, int color){
        if(mPreview == null){
            return;
        }
        float r = mPreview.scaledChildWidth / mPreview.previewWidth;
        gX1 = (int)(x1 * r);
        gY1 = (int)(y1 * r);
        gX2 = (int)(x2 * r);
        gY2 = (int)(y2 * r);
        gcolor = color;
        if(gcolor == 3){
            setAutoFocusCallBackFlag(false);
        }
        if (guideView != null) guideView.postInvalidate();

    }

    // Mosaic rectangles given as "x,y,w,h,..." scaled to the preview.
    protected synchronized  void SetIDGuideMosaicInfo(int rectMCount, String rectMText){
        float r = mPreview.scaledChildWidth / mPreview.previewWidth;
        gmX = new int[rectMCount];
        gmY = new int[rectMCount];
        gmW = new int[rectMCount];
        gmH = new int[rectMCount];
        String[] rectStrs = rectMText.split(",");
        int trest = 0;
        for(int i = 0; i < rectMCount; i++){
            gmX[i] = (int)(Integer.parseInt(rectStrs[trest++]) * r);
            gmY[i] = (int)(Integer.parseInt(rectStrs[trest++]) * r);
            gmW[i] = (int)(Integer.parseInt(rectStrs[trest++]) * r);
            gmH[i] = (int)(Integer.parseInt(rectStrs[trest++]) * r);
        }
    }

        /**
         * Sets both gallery flags so closeWindow keeps the camera and sendImageBitmap stays
         * silent, fills the crop fields from the preview (mPreview must exist), tells native code
         * the component size, then starts the picker under REQ_OZ_IMAGEPICKER_PICK_IMAGE.
         */
        public void showGallery(){
        isStartGallay = true;
        isStartGallayForNotClosePopup = true;
        int w = (int)(m_right - m_left);
        int h = (int)(m_bottom - m_top);
        computeAllSize();
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");

        nativeOnSelectedGallery(w, h);

        ((Activity) getContext()).startActivityForResult(Intent.createChooser(photoPickerIntent,"Select picture"), REQ_OZ_IMAGEPICKER_PICK_IMAGE);

    }

    public void OnClickByGallery() {
        onClick();
    }

    /**
     * Bridges the edit view back to this component: an edited image is stored as a non-empty
     * value.
     */
    class ImagePickerConnector extends AEditableBottomBar.BaseCommentAble implements IResultHolder {
        @Override
        public void setEditedImage(Bitmap bitmapImage) {
            setComponentBitmap(bitmapImage, false);
        }
	}

    /**
     * On resume with the popup still open it only clears the keep-popup flag; otherwise it closes
     * the window and runs onClick 5 ms later.
     */
    public void clickForGallery(boolean onResume) {
        if (onResume && isClicked) {
            isStartGallayForNotClosePopup = false;
        }else {
            closeWindow(false);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onClick();
                }
            }, 5);
        }

    }

    /**
     * Only enabled eform components react; others just reset their status. The edit-only ALL style
     * opens a full-screen edit dialog and locks the screen orientation until it is dismissed;
     * every other case goes on to the camera.
     */
    public void onClick() {

        if (getComponentEnabled()&&isEform()) {

            if (getPageView() != null) {

                getPageView().closeVideoPlayingComponent();
            }
            if (getEditType() == EDIT_TYPE_EDITONLY && getCameraType() == CAMERA_STYLE_ALL) {
                nativeOnFocus(true);
                nativeUpdateValue();
                Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

                m_imageEdit = new AEditableBaseView(getContext(), (m_right - m_left), (m_bottom - m_top), this, editableBitmap, dialog, new ImagePickerConnector());
                dialog.setContentView(m_imageEdit);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialog.show();

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        nativeOnFocus(false);
                        setStatus(STATUS_NONE);
                        ((Activity) getContext()).setRequestedOrientation(backup_screen_orientation);

                    }
                });

                // The orientation is saved after show() but before any dismissal, so the dismiss
                // listener always restores this value.
                backup_screen_orientation = ((Activity) getContext()).getRequestedOrientation();
                ((Activity) getContext()).setRequestedOrientation(OZStorage.getLockScreenOrientation((Activity) getContext()));
                return;
            }
            if (ableOpenInputComponentDialog()) {
                // Reads as (no popup and not clicked) or the gallery keep-popup flag, so returning
                // from the gallery reopens the picker.
                if (pw == null && isClicked == false || isStartGallayForNotClosePopup) {
                    // The ID style first asks native code to choose an ID; if the status turns
                    // disabled or invisible, the dialog closes and the status resets after 300 ms.
                    if (getCameraType() == CAMERA_STYLE_ID) {

                        if (isClicked) return;
                        openInputComponentDialog(this);
                        nativeOnClick(!isStatus(STATUS_CLICK));
                        boolean hasFindDialog = isStatus(new int[]{STATUS_DISABLE, STATUS_INVISIBLE});
                        if(!hasFindDialog) {
                            nativeOnFocus(true);
                        }
                        if (hasFindDialog ||
                                isStatus(new int[]{STATUS_DISABLE, STATUS_INVISIBLE})) {
                            if(!hasFindDialog) {
                                nativeOnFocus(false);
                            }
                            closeInputComponentDialog();
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setStatus(STATUS_NONE);
                                }
                            }, 300);
                        } else {
                            nativeChoiceID();
                        }
                    } else {
                        realOnClick();
                    }
                }
            } else {
                if (isInputRender() && getOpenDialogComponent() != this){

                    onCloseInputComponent(false);
                }
            }
        } else {
            setStatus(STATUS_NONE);
        }
    }

    /**
     * Ignored while a postDelayedDismiss chain runs. It opens the dialog state, runs the native
     * click unless returning from the gallery or in the ID list, computes the shared margins, then
     * shows the window at the component's top-left once the page view has found the component.
     */
    final void realOnClick() {
        if (postCount > 0) {
            return;
        }
        openInputComponentDialog(this);
        isClicked = true;
        nativeCloseToolbars();
        if (!isStartGallayForNotClosePopup && !isStatus(Integer.MIN_VALUE)) {
            nativeOnClick(!isStatus(STATUS_CLICK));
            if (isStatus(new int[]{STATUS_DISABLE, STATUS_INVISIBLE})) {
                closeInputComponentDialog();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setStatus(STATUS_NONE);
                    }
                }, 300);
                isClicked = false;
                return;
            }
        }
        if (isEnablePrevNext()) {
            nativeFindPrevNextComponent();
        }
        setIconMargin();
        OZPageView.OnFindCompWndListenerBase listener = new OZPageView.OnFindCompWndListenerBase() {
            public void OnFindEnd(OZInputComponent comp) {
                showWindow((int) m_left, (int) m_top);
            }
        };
        if (getPageView() != null && getPageView().canFindComp()) {
            getPageView().findComp(listener, false);
            return;
        }
        listener.OnFindEnd(null);
    }

    /**
     * With the keyboard open it removes it (ignoring scroll for a click) and retries onClick 50 ms
     * later through OpenReTry; otherwise a click status calls onClick directly.
     */
    @Override
    protected void Open() {
        super.Open();
        if (isOpenKeyboard()) {
            removeKeyboardByDummy();
            if (isStatus(STATUS_CLICK)) {
                beginIgnoreScrollEvent();
            }
        } else if (isStatus(STATUS_CLICK)) {
            onClick();
            return;
        }
        OpenReTry(1);
    }

    public void showMessageBox(String msg) {
        MainFrameView.AlertDialog("", msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Connects on construction, scans the file once connected, and disconnects when the scan
     * completes; a null mimeType lets the scanner infer the type from the file extension.
     */
    public static class MediaScannerNotifier implements MediaScannerConnectionClient {
        private Context context;
        private MediaScannerConnection connection;
        private String path;
        private String mimeType;

        public MediaScannerNotifier(Context context, String path, String mimeType) {
            this.context = context;
            this.path = path;
            this.mimeType = mimeType;

            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        public void onMediaScannerConnected() {
            connection.scanFile(path, mimeType);
        }

        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * Inserts a MediaStore row, reads its DATA path, and writes the bytes through a file
     * descriptor. On Q+ the row stays IS_PENDING until the write finishes. Returns "" when no
     * descriptor is available (below KitKat); on an I/O exception it prints the error and returns
     * the path it already read.
     */
    private String saveFile(byte[] data, String fileName) {

        String filePath = "";
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        ContentResolver resolver = getContext().getContentResolver();
        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        String[] dataPath = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(imageUri, dataPath, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(dataPath[0]);
            cursor.moveToFirst();
            filePath = cursor.getString(column_index); //absolutePath
            ParcelFileDescriptor parcelFileDescriptor = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                parcelFileDescriptor = resolver.openFileDescriptor(imageUri, "w", null);
            }
            if(parcelFileDescriptor == null) {
                return "";
            }
            FileOutputStream fos = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            fos.write(data);
            fos.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.clear();
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(imageUri, contentValues, null, null);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    public void showSave() {
        if (!isNullBitmap(false)) {
            byte[] data = nativeGetJpgData();
            isStartGallay = true;
            isStartGallayForNotClosePopup = true;
            String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", OZStorage.getViewerLocale()).format(new Date());
            try {
                // The extension comes from the sniffed content type: image/jpeg gives .jpg,
                // image/png .png, gif .gif, bmp .bmp, and an unknown (null) type .tmp.
                String contentType = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
                if (contentType == null) {
                    contentType = "";
                }
                fileName = fileName + (!contentType.contains("jpg") && !contentType.contains("jpeg")
                        ? contentType.contains("png") ? ".png"
                        : contentType.contains("gif") ? ".gif" : contentType.contains("bmp") ? ".bmp" : ".tmp" : ".jpg");
            } catch (IOException e) {
                e.printStackTrace();
            }
            String filePath = saveFile(data, fileName);
            String messageKey = "camera.save.fail.msg";
            if (filePath != "" && data != null) {
                new MediaScannerNotifier(getContext(), filePath, null);
                messageKey = "camera.save.success.msg";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(OZAndroidResource.getResource(messageKey))
                    .setPositiveButton(OZAndroidResource.getResource(60014), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            Dialog dialog = builder.create();
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isStartGallayForNotClosePopup = false;
                }
            });
        }
    }


    /**
     * A user press; without a camera it shows the "camera not open" alert, and in both cases the
     * save button is restyled afterwards.
     */
    void shutterAction(View v, OZButton btn1, OZButton btn2, OZButton btn3) {
        if (mCamera == null) {
            Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new OZAlertMsgUI(getContext(), dialog, OZAndroidResource.getResource("camera.name"), OZAndroidResource.getResource("camera.notopen"), null));
            dialog.show();
        }else
            shutterAction(v, btn1, btn2, btn3, true);
        changeSaveBtnBG();
    }

    /**
     * False only when the shoot action is "refocusing", compared case-insensitively.
     */
    boolean isForceShoot() {
        boolean isForceShoot = !m_shoowAction.equalsIgnoreCase("refocusing");
        return isForceShoot;
    }

    public synchronized void setAutoFocusCallBackFlag(boolean flag) {
        __autoFocusCallBackFlag = flag;
    }

    public synchronized boolean isAutoFocusCallBackFlag() {
        return __autoFocusCallBackFlag;
    }

    /**
     * Automatic shutter, used after an ID forced shot: with default shoot and close actions it
     * picks whichever of OZButton1/OZButton2 reads "shutter"; with custom actions it picks
     * OZButton1 if its action is SHOOT, else OZButton2.
     */
    final void action() {
        if (getCustomAction(OZBTN_ID_SHOOT) == OZBTN_ID_SHOOT && getCustomAction(OZBTN_ID_CLOSE) == OZBTN_ID_CLOSE) {
            if (ICON_BTN_CONTENT_DESCRIPTION_SHUTTER.equals(OZButton1.getContentDescription())) {
                shutterAction(OZButton1, OZButton2, OZButton3, OZButton4, false);
                return;
            }
            shutterAction(OZButton2, OZButton1, OZButton3, OZButton4, false);
            return;
        }
        if (OZButton1.getAction() == OZBTN_ID_SHOOT) {
            shutterAction(OZButton1, OZButton2, OZButton3, OZButton4, false);
            return;
        }
        shutterAction(OZButton2, OZButton1, OZButton3, OZButton4, false);
    }

    /**
     * Single entry point for shutter presses, both user and automatic, decided by style and state
     * flags; v must be an OZButton.
     */
    void shutterAction(View v, OZButton btn1, OZButton btn2, OZButton btn3, boolean _isUserShutterClicking) {
        OZButton btn = (OZButton) v;
        if (isClickFlag && !isAutoFocusCallBackFlag()) {
            // In the ID style a second user press while a forced shot is armed is ignored.
            if (getCameraType() == CAMERA_STYLE_ID && _isUserShutterClicking && m_isForceShutter == 1 ) {
                System.out.println("shutterAction step 2, _isUserShutterClicking" + _isUserShutterClicking + ", m_isForceShutter=" + m_isForceShutter);
                m_isFound = false;
                return;
            }
            isClickFlag = false;
            if ("shutter".equals(btn.getContentDescription())) {
                // ID style with "refocusing" before any capture: the press only refocuses.
                if (getCameraType() == CAMERA_STYLE_ID && _isUserShutterClicking && m_isForceShutter == 0  && !m_pictureSuccess && !isForceShoot()) {
                    autoFocus();
                    isClickFlag = true;
                    return;
                }
                // In the seal style a user press only refocuses; the capture itself is automatic.
                if (getCameraType() == CAMERA_STYLE_SEAL && _isUserShutterClicking ) {
                    System.out.println("shutterAction step 3-1, _isUserShutterClicking" + _isUserShutterClicking + ", m_isForceShutter=" + m_isForceShutter);
                    autoFocus();
                    isClickFlag = true;
                    return;
                }
                // The first user press in the ID style arms the forced shot: the next processed
                // frame asks nativeGetForceShutterResult, and the autofocus flag blocks further
                // presses until then.
                if (getCameraType() == CAMERA_STYLE_ID && _isUserShutterClicking && m_isForceShutter == 0 && !m_pictureSuccess ) {
                    System.out.println("shutterAction step 3-2, _isUserShutterClicking" + _isUserShutterClicking + ", m_isForceShutter=" + m_isForceShutter);
                    setAutoFocusCallBackFlag(true);
                    isUserShutterClicking = true;
                    m_isForceShutter = 1;
                    isClickFlag = true;
                    return;
                }else {

                    System.out.println("shutterAction step 4");
                    isShutterClicking = true;
                    isUserShutterClicking = _isUserShutterClicking;
                    if (isUserShutterClicking) {
                        setCameraShutterSound(true);
                    }
                    if (autoFocus) {
                        // Automatic seal capture stops the frame thread and reuses the last
                        // seal-OK frame; without one it falls through to takePicture.
                        if (getCameraType() == CAMERA_STYLE_SEAL && !isUserShutterClicking) {
                            if (checkCameraIsNull()) {
                                return;
                            }
                            onShutter = true;
                            setAutoFocusCallBackFlag(false);
                            closeHandler();
                            if (previewSealOKBuffer != null) {

                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onPreviewFrameInternal(previewSealOKBuffer);
                                    }
                                });
                                return;
                            }
                        } else if (getCameraType() == CAMERA_STYLE_ID) {
                            if (checkCameraIsNull()) {
                                return;
                            }
                            onShutter = true;
                            setAutoFocusCallBackFlag(false);
                            closeHandler();
                            takeID_Picture();
                            return;
                        } else {
                            if (checkCameraIsNull()) {
                                return;
                            }
                            onShutter = true;
                            setAutoFocusCallBackFlag(true);
                            try {
                                mCamera.autoFocus(myAutoFocusCallback);
                            } catch (Throwable t) {
                                System.out.println("shutterAction() auto focus failed :" + t.getLocalizedMessage());
                                setAutoFocusCallBackFlag(false);
                            }
                            return;
                        }
                    } else {
                        if (checkCameraIsNull()) {
                            return;
                        }
                        onShutter = true;
                    }
                }
                mCamera.takePicture(mShutterListener, null, null, mPictureListener);
            } else {
                System.out.println("shutterAction step 5");
                if (m_isReShootClicked) {
                    nativeClearInputImage();
                }else {
                    m_isReShootClicked = true;
                }
                isShutterClicking = false;
                btn.setContentDescription("shutter");
                if (btn1.getAction() == OZBTN_ID_SHOOT) btn1.setContentDescription("shutter");
                if (btn2.getAction() == OZBTN_ID_SHOOT) btn2.setContentDescription("shutter");
                if (btn3.getAction() == OZBTN_ID_SHOOT) btn2.setContentDescription("shutter");
                getIconButton(btn, getIconButtonId(btn), false);
                getIconButton(btn1, getIconButtonId(btn1), false);
                getIconButton(btn2, getIconButtonId(btn2), false);
                getIconButton(btn3, getIconButtonId(btn3), false);
                setClipping(true);
                if (mCamera != null) {
                    if (bitmap != null) bitmap.recycle();
                    bitmap = null;
                    isValueEmpty = true;
                    if (preview_bitmap != null) preview_bitmap.recycle();
                    preview_bitmap = null;
                    preview_close = false;
                    startCameraPreview();
                }
                isClickFlag = true;

                this.getPageView().forceRepaintWhenIgnoreScroll();
                return;
            }
        }else{
            System.out.println("shutterAction step 1, isClickFlag=" + isClickFlag + ", isAutoFocusCallBackFlag()=" + isAutoFocusCallBackFlag());
            m_isFound = false;
        }
    }

    /**
     * Pinch zoom: maxZoom is rounded down to a multiple of 10 (59 gives 50); a spacing change
     * within ±5 px does nothing, and a move of more than 10 px steps by 5, otherwise by 1. The
     * label shows (zoom + 10) / 10, so zoom 20 reads "x3.0".
     */
    final void handleZoom(MotionEvent event, Camera.Parameters params) {
        int maxZoom = ((params.getMaxZoom()/10)*10);
        int zoom = params.getZoom();
        int newDist = (int)getFingerSpacing(event);
        m_dist = Math.abs(newDist - mDist);
        if (newDist > (mDist + 5)) {
            //zoom in
            if (zoom < maxZoom){
                if (m_dist > 10) {
                    zoom+=5;
                }else{
                    zoom++;
                }
            }
        } else if (newDist < (mDist - 5)) {
            //zoom out
            if (zoom > 0) {
                if (m_dist > 10) {
                    zoom-=5;
                }else{
                    zoom--;
                }
            }
        }

        if (zoom < 0) {
            zoom = 0;
        } else if (zoom > maxZoom) {
            zoom = maxZoom;
        }
        float z = (float)zoom;

        float zoomlbl = (z+10.0f)/10.0f;
        m_tvZoom.setText("x" + Float.toString(zoomlbl));
        // The frame grows from a fifth of the shorter side at zoom 0 to half of it at maxZoom; for
        // a 500 px side, maxZoom 50 and zoom 20: 100 + 20 × (250 − 100) / 50 = 160 px.
        float minmaxwh = Math.min(this.m_bottom - this.m_top, this.m_right - this.m_left);
        float ww = (minmaxwh / 5.0f);
        float www = (minmaxwh / 2.0f);
        www -= ww;
        www = www / maxZoom;
        z *= www;
        ww += z;
        m_flRect.setLayoutParams(new LinearLayout.LayoutParams((int)ww, (int)ww));
        // mDist only moves when the zoom changes, so slow pinches build up until they pass the ±5
        // px band.
        if (zoom != params.getZoom()) {
            mDist = newDist;
            params.setZoom(zoom);
            mCamera.setParameters(params);
        }
    }

    /**
     * 2 fingers touching coordinates
     */
    final float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Runs on the UI thread: reports the result, then unlocks the shutter.
     */
    final void postCameraPicture() {
        post(new Runnable() {
            @Override
            public void run() {
                sendImageBitmap();
                isShutterClicking = false;
                onShutter = false;
                isClickFlag = true;
            }
        });
    }

    /**
     * Setting preview_close first stops further frame processing; while the gallery keeps the
     * popup open nothing is reported.
     */
    final void sendImageBitmap() {

        preview_close = true;
        if (isStartGallayForNotClosePopup) return;
        if (isNullBitmap(false)) {
            nativeOnSaveImagePicker(true);
        } else {
            nativeOnSaveImagePicker(false);
        }
    }

    /**
     * The flag is set before the request so shutterAction rejects presses until the callback
     * clears it; a throwing request clears it at once.
     */
    final void autoFocus() {
        m_isFocused = 0;
        setAutoFocusCallBackFlag(true);
        try {
            if (mCamera != null) mCamera.autoFocus(myAutoFocusCallback);
        } catch (Throwable t) {
            System.out.println("autoFocus() failed :" + t.getLocalizedMessage());
            setAutoFocusCallBackFlag(false);
        }
    }

    /**
     * Seal crop: the target is a square of the component's shorter side, cut from the centre of
     * the picture area matching the scaled preview. For a 300×300 component and a 1600×1200 scaled
     * area: the crop is 1200×1200 at x = (1600 − 1200) / 2 = 200, y = 0.
     */
    protected void computeCenterSize() {
        final float left = m_left;
        final float top = m_top;
        float width = m_right - m_left;
        float height = m_bottom - m_top;

        if (this.getCameraType() == CAMERA_STYLE_SEAL) {
            if (width > height) {
                width = height;
            }
            else if (width < height) {
                height = width;
            }
        }

        final float scaledPreviewRatio = Math.min(mPreview.pictureRatioW, mPreview.pictureRatioH);
        final float scaledPreviewWidth = mPreview.previewWidth * scaledPreviewRatio;
        final float scaledPreviewHeight = mPreview.previewHeight * scaledPreviewRatio;
        bmpWidth = mPreview.pictureWidth;
        bmpHeight = mPreview.pictureHeight;
        if (mPreview.rotationResult == 90 || mPreview.rotationResult == 270) {
            bmpWidth = mPreview.pictureHeight;
            bmpHeight = mPreview.pictureWidth;
        }
        final float dx = bmpWidth - scaledPreviewWidth;
        final float dy = bmpHeight - scaledPreviewHeight;
        final float zoomedPictureWidth = bmpWidth - dx;
        final float zoomedPictureHeight = bmpHeight - dy;

        // 縦横比が維持できるように計算する
        float croppedWidth;
        float croppedHeight;
        if (width * zoomedPictureHeight > height * zoomedPictureWidth) {
            croppedWidth = zoomedPictureWidth;
            croppedHeight = height * zoomedPictureWidth / width;
        } else {
            croppedWidth = width * zoomedPictureHeight / height;
            croppedHeight = zoomedPictureHeight;
        }

        float x = (zoomedPictureWidth - croppedWidth) / 2 + dx / 2;
        float y = (zoomedPictureHeight - croppedHeight) / 2 + dy / 2;

        // レイアウトとCameraのアスペクト比が一致しない場合の対応
        if (x < 0) {
            croppedWidth += x;
            x = 0;
        }
        if (y < 0) {
            croppedHeight += y;
            y = 0;
        }

        final int bmpX = (int)x;
        final int bmpY = (int)y;
        int bmpWidth1 = Math.round(croppedWidth);
        int bmpHeight1 = Math.round(croppedHeight);

        if (bmpX + bmpWidth1 > (int)bmpWidth) {
            bmpWidth1 = (int)bmpWidth - bmpX;
        }
        if (bmpY + bmpHeight1 > (int)bmpHeight) {
            bmpHeight1 = (int)bmpHeight - bmpY;
        }

        __x = bmpX;
        __y = bmpY;
        __finalWidth = bmpWidth1;
        __finalHeight = bmpHeight1;
    }

    /**
     * Stores the crop from the preview and picture sizes, and the picture size swapped for 90/270
     * rotations, for the next nativeCameraPicture call.
     */
    protected void computeAllSize() {
        Camera.Size pictureSize = mPreview.mPictureSize;
        Camera.Size previewSize = mPreview.mPreviewSize;
        Rect panzone = computeAllSize(pictureSize, previewSize);
        __x = panzone.left;
        __y = panzone.top;
        __finalWidth = panzone.width();
        __finalHeight = panzone.height();
        if(mPreview.rotationResult == 90 || mPreview.rotationResult == 270){
            bmpWidth = mPreview.mPictureSize.height;
            bmpHeight = mPreview.mPictureSize.width;
        }else{
            bmpWidth = mPreview.mPictureSize.width;
            bmpHeight = mPreview.mPictureSize.height;
        }
    }

    /**
     * Maps the component's area on the preview to picture pixels. The scaledPreview* values hold
     * the picture's excess over the scaled preview, split evenly on both sides. Example: picture
     * 1600×1200, preview and child 800×600 at 0,0, component at (100,50) sized 200×150: ratio 2,
     * start (200,100), size 400×300.
     */
    protected Rect computeAllSize(Camera.Size pictureSize, Camera.Size previewSize) {
        final float left = m_left;
        final float top = m_top;
        final float width = (m_right - m_left);
        final float height = (m_bottom - m_top);
           float  bmpWidth = (float)pictureSize.width;
           float  bmpHeight = (float)pictureSize.height;
        float previewWidth = (float)previewSize.width;
        float previewHeight = (float)previewSize.height;
        if(mPreview.rotationResult == 90 || mPreview.rotationResult == 270){//landscape
            bmpWidth = (float)pictureSize.height;
            bmpHeight = (float)pictureSize.width;
            previewWidth = (float)previewSize.height;
            previewHeight = (float)previewSize.width;
        }

        final float scaledPreviewRatio = Math.min(bmpWidth / previewWidth, bmpHeight / previewHeight);
        final float scaledPreviewWidth = bmpWidth - previewWidth * scaledPreviewRatio;
        final float scaledPreviewHeight = bmpHeight - previewHeight * scaledPreviewRatio;

        // isRight/isBottom mean the preview starts after the component's left/top edge; the crop
        // then spans the full picture width/height from the margin.
        boolean isRight = mPreview.posLeft > 0 && (int)left < (int)mPreview.posLeft;
        boolean isBottom = mPreview.posTop > 0 && (int)top < (int)mPreview.posTop;

        float x, y;

        /** 写真拡大率 */
        final float ratio = Math.min(bmpWidth / mPreview.scaledChildWidth, bmpHeight / mPreview.scaledChildHeight);

        if (isRight) {
            x = bmpWidth;
        } else {
            x = width * ratio;
        }

        if (isBottom) {
            y = bmpHeight;
        } else {
            y = height * ratio;
        }

        x -= scaledPreviewWidth / 2.0f;
        y -= scaledPreviewHeight / 2.0f;

        /** 切り取り開始地点 */

         float startX, startY;

        startX = scaledPreviewWidth / 2.0f;
        startY = scaledPreviewHeight / 2.0f;

        if (!isRight) {
            float left_gap = left - mPreview.posLeft;
            startX += left_gap / mPreview.scaledChildWidth * bmpWidth;
        }

        if (!isBottom) {
            float top_gap = top - mPreview.posTop;
            startY += top_gap / mPreview.scaledChildHeight * bmpHeight;
        }

        // A component starting left of or above the picture shrinks the crop by the overhang and
        // starts at 0.
        if (startX < 0.0f) {
            x += startX;
            startX = 0.0f;
        }
        if (startY < 0.0f) {
            y += startY;
            startY = 0.0f;
        }

        /** 写真サイズがPreviewより大きい場合に補正する */

        final int bmpX = (int)startX;
        final int bmpY = (int)startY;
        int bmpWidth1 = (int)x;
        int bmpHeight1 = (int)y;
        if (bmpX + bmpWidth1 > (int)bmpWidth) {
            bmpWidth1 = (int)bmpWidth - bmpX;
        }
        if (bmpY + bmpHeight1 > (int)bmpHeight) {
            bmpHeight1 = (int)bmpHeight - bmpY;
        }

        return new Rect(bmpX, bmpY, bmpX + bmpWidth1, bmpY + bmpHeight1);
    }

    /**
     * Builds and shows the popup before opening the camera, then attaches the preview and sets
     * clipping. For the device models listed, page views that are not visible in a multi-viewer
     * frame are detached while the camera opens and added back afterwards.
     */
    public void showWindow(final int x, final int y) {

        pw = new PopupWindow(getContext());
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        boolean hasMultiViewerA = false;
        if(OZStorage.isDeviceIncludedInModels(new String[]{"SM-P600","SM-P605"})){
            try{
                hasMultiViewerA = ((ViewGroup)getPageView().getParent().getParent().getParent()).getChildCount() > 1;
            }catch(Exception e){
                hasMultiViewerA = false;
            }
        }
        ViewGroup mainFrame = null;
        if(hasMultiViewerA == true){
            mainFrame = (ViewGroup)getPageView().getParent().getParent();
        }
        ViewGroup[] mvs = null;
        OZPageView[] mbs = null;
        if(mainFrame != null){
            mvs = new ViewGroup[mainFrame.getChildCount()];
        }
        if(mainFrame != null){
            mbs = new OZPageView[mainFrame.getChildCount()];
        }

        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                if (IsFlushInputControls() && isFlushAnimation) {
                    closeAction();
                }

            }
        });

        // The native focus is skipped while returning from the gallery or inside the ID list; a
        // component that turns disabled or invisible is closed and zoomed back instead.
        if (!isStartGallayForNotClosePopup
                && !isStatus(Integer.MIN_VALUE)) {
            nativeOnFocus(true);
            if (isStatus(new int[]{STATUS_DISABLE, STATUS_INVISIBLE})) {
                nativeOnFocus(false);
                closeInputComponentDialog();
                animation(true, true, false);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setStatus(STATUS_NONE);
                    }
                }, 300);
                return;
            }
        }
        pw.setOutsideTouchable(false);
        // Swallows touches that start outside the popup and ACTION_OUTSIDE events, so only the
        // popup's own views get input.
        pw.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && (x < 0 || x >= v.getWidth() || y < 0 || y >= v.getHeight())) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });

        initProp();
        //---- Set content view.
        m_sign_dialog = new OZImagePickerWnd(getContext(), this, x, y, m_sWidth, m_sHeight);
        pw.setContentView(m_sign_dialog);
        pw.setWidth(m_w);
        pw.setHeight(m_h);
        pw.showAtLocation(this, Gravity.TOP | Gravity.LEFT, m_mainFrameLeft, m_mainFrameTop);

        //-----------------------------------------------------------
        if(mainFrame != null){
            int childCount = mbs.length;
            for(int i = 0; i < childCount; i++){
                mvs[i] = (ViewGroup)mainFrame.getChildAt(i);
                for(int j = 0; j < mvs[i].getChildCount(); j++){
                    if(mvs[i].getChildAt(0) instanceof OZPageView){
                        OZPageView remove = (OZPageView)mvs[i].getChildAt(0);
                        mbs[i]	=	remove;
                        break;
                    }
                }

            }
            //-----------------------------------------------------------
            for(int i = 0; i < mbs.length; i++){
                if(mbs[i] != null && mbs[i].getVisibility() != View.VISIBLE){
                    mvs[i].removeView(mbs[i]);
                }
            }
        }
        if (mCamera == null) cameraOpen();
        //-----------------------------------------------------------
        if(mainFrame != null){
            for(int i = 0; i < mbs.length; i++){
                if(mbs[i] != null){
                    if(mbs[i].getParent() == null){
                        mvs[i].addView(mbs[i],0);
                    }
                }
            }
        }
        if (mCamera != null) {
            setPreviewView();
            if(isNullBitmap(false))setClipping(true);
            else
                setClipping(false);
            isShow = true;
        }
    }

    /**
     * Only a count of 1 reruns onClick, 50 ms later.
     */
    final void OpenReTry(final int count) {
        postDelayed(new Runnable() {
            @Override
            public void run() {

                if (count == 1) {
                        onClick();
                }
            }
        }, 50);
    }

    /**
     * Full teardown when the component goes away: preview objects, camera, both bitmaps (recycled)
     * and clipping.
     */
    public void removeAllObject() {

        if (mPreview != null) mPreview.removeAllObject();
        mPreview = null;

        if (mCamera != null) releaseCamera();

        if (bitmap != null) bitmap.recycle();
        bitmap = null;

        if (preview_bitmap != null) preview_bitmap.recycle();
        preview_bitmap = null;

        onShutter = false;

        startPreview = false;
        setClipping(false);

    }

    /**
     * Unregisters the buffer callback before release, turns the shutter sound back on
     * (imagePickerThreadRun turned it off), releases the camera, and stops the frame thread;
     * clearing startPreview makes late frames return early.
     */
    public void releaseCamera() {
        if (mCamera != null) {
            if (getCameraType() == CAMERA_STYLE_CENTER || getCameraType() == CAMERA_STYLE_SEAL || getCameraType() == CAMERA_STYLE_ID) {
                previewBuffer = null;
                previewCopiedBuffer = null;
                mCamera.setPreviewCallbackWithBuffer(null);
            }

            if (getCameraType() == CAMERA_STYLE_SEAL || getCameraType() == CAMERA_STYLE_ID) setCameraShutterSound(true);

            mCamera.release();
            mCamera = null;
            if (preview_bitmap != null) preview_bitmap.recycle();
            preview_bitmap = null;
        }

        if (getCameraType() == CAMERA_STYLE_SEAL || getCameraType() == CAMERA_STYLE_ID) closeHandler();

        startPreview = false;
    }

    /**
     * Adds the preview view only when it has no parent, then gives it focus for the back-key
     * listener.
     */
    public void setPreviewView() {
        if(mPreview != null){
            if (mPreview.getParent() == null) addView(mPreview);
            mPreview.requestFocus();
        }
    }

    /**
     * Skips drawing while the page view clips this component for the live preview. The seal style
     * letterboxes the preview bitmap; otherwise it draws the empty-state button or the stored
     * image.
     */
    @Override
    protected void realDraw(Canvas canvas, float left, float top, float right, float bottom,
                         float fontHeight, int nMultiline, Typeface tf) {
        if (getPageView() == null || !getPageView().hasCompClip(this)) {
            OZTypeface m_typeface = new OZTypeface(canvas, tf);
            setComponentBounds(left, top, right, bottom, fontHeight);

            canvas.save();

            canvas.clipRect(left, top, right, bottom);
            if ( mPreview != null && preview_bitmap != null && getCameraType() == CAMERA_STYLE_SEAL) {
                RectF clipRect = new RectF(left, top, right, bottom);
                // Keeps the bitmap's aspect ratio: for a 300×200 area and a 640×480 bitmap,
                // 300·480 ≥ 200·640, so (300 − 200·640/480) / 2 ≈ 16.7 px is trimmed on the left
                // and on the right.
                if ((right - left) * preview_bitmap.getHeight() < ((bottom - top) * preview_bitmap.getWidth())) {
                    float offset = ((bottom - top) - ((right - left) * preview_bitmap.getHeight() / preview_bitmap.getWidth())) / 2;
                    clipRect.top += offset;
                    clipRect.bottom -= offset;
                } else {
                    float offset = ((right - left) - ((bottom - top) * preview_bitmap.getWidth() / preview_bitmap.getHeight())) / 2;
                    clipRect.left += offset;
                    clipRect.right -= offset;
                }
                Rect src = new Rect(0, 0, preview_bitmap.getWidth(), preview_bitmap.getHeight());
                canvas.drawBitmap(preview_bitmap, src, clipRect, bitmapPaint);
            }else
                if (isNullBitmap(false)) {
                    if(!isInputRender()){

                        drawButton(canvas, left, top, right, bottom, fontHeight, nMultiline, m_typeface);
                    }
                } else if (bitmap != null) {
                    canvas.drawColor(Color.WHITE);

                    drawImageStyle(canvas, bitmap, left, top, right, bottom);
                }

            bitmap_changed = false;

            canvas.restore();
        }
    }

    /**
     * The typeface is applied to the text paint only on the first call; text size is lines × font
     * height, and disabled components draw grey text.
     */
    private void drawButton(Canvas canvas, float left, float top, float right, float bottom,
                            float fontHeight, int nMultiline, OZTypeface typeface) {
        if (isFirst) {
            try {
                m_typeface = typeface;
                m_typeface.setTypefaceToPaint(drawBtnTextPaint);
                isFirst = false;
            } catch (Throwable e) {
            }
        }
        if (drawBtnRectPaint == null) {
            return;
        }
        canvas.drawRect(left, top, right, bottom, drawBtnRectPaint);
        m_textSize = Math.abs(nMultiline * fontHeight);
        drawBtnTextPaint.setTextSize(m_textSize);
        drawBtnTextPaint.setFakeBoldText(isTextBold());
        if (!isEnabled()) {
            drawBtnTextPaint.setColor(Color.GRAY);
        }
        drawTextSelf(canvas, drawBtnTextPaint, m_text_tokens, left, top, right, bottom, m_textSize, getComponentGravity());
    }

    /**
     * Dismisses the popup every 300 ms if it shows, for six rounds, then resets postCount; for
     * example calls with counts 0 to 5 each schedule one run, and the call at 6 ends the chain.
     */
    public void postDelayedDismiss() {

        if(postCount != 6){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pw != null && pw.isShowing()) {
                        pw.dismiss();
                        pw = null;
                    }
                    postDelayedDismiss();
                }
            }, 300);
        }else{
            postCount = 0;
            return;
        }

        postCount++;
    }

    /**
     * Closes the window only while it shows.
     */
    protected void flushInputControls() {
        if (isShow) closeWindow(false);
    }

    @Override
    public void UpdateValue() {
        repaint();

    }

    /**
     * Appends to both lists so positions stay aligned.
     */
    protected void addPaperIdText(int paperId, String paperName) {
        if (paperIds == null) {
            paperIds = new ArrayList();
        }
        if (paperNames == null) {
            paperNames = new ArrayList();
        }

        paperIds.add(Integer.valueOf(paperId));
        paperNames.add(paperName);
    }

    /**
     * Without a choice the camera opens directly and the lists are cleared. With one, a list of
     * names opens (a custom dialog, or an AlertDialog when dialog_Type is "popup"), and the marker
     * status is added; selecting an entry re-adds the captured status and passes its index to
     * native code.
     */
    protected void addPaperIdTextFlush(String title, boolean isChoiced, String dialog_Type) {
        if(!isChoiced){

            realOnClick();
            if(paperIds != null){
                this.paperIds.clear();
            }
            if(paperNames != null){
                this.paperNames.clear();
            }
            return;
        }
        this.m_isChoiced = isChoiced;
        if (paperIds != null && paperIds.size() > 0) {

            isClicked = true;
            isIDflag = true;
            addStatus(Integer.MIN_VALUE);
            // Captured after the marker is added, so a selection restores it even if the status
            // changed meanwhile.
            final int refStatus = getStatus();

            final String[] names = new String[paperNames.size()];
            paperNames.toArray(names);
            if(!"popup".equals(dialog_Type)){

                final OZInputComponentDialogBuilder builder = new OZInputComponentDialogBuilder(getContext());
                builder.setUseCustomView(true);
                builder.setMinWidth(OZStorage.DpToPx(getContext(), 550.0F, true, true, true));
                builder.setTitle(title);
                // ---
                if(isEnablePrevNext()){
                    nativeFindPrevNextComponent();

                            if(isShowPrevNextBtn()){
                                builder.addPrevNextButton(getPrevButton(), getNextButton(), 11210, 11210, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showPrevNextComp(getPrevCompId(), true);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showPrevNextComp(getNextCompId(), false);
                                    }
                                });
                            }

                }

                builder.addButton(getCancelButton(), 11230, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mIDPopupDlg != null) {
                            mIDPopupDlg.cancel();
                        }
                    }
                });

                // ---
                // customView
                ListView ls = new ListView(getContext());
                ls.setBackgroundColor(Color.WHITE);
                ls.setScrollingCacheEnabled(false);
                ls.setDivider(new ColorDrawable(Color.GRAY));
                ls.setDividerHeight(1);
                ls.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        if (view instanceof TextView) {
                            ((TextView) view).setTextColor(Color.BLACK);
                        }
                        return view;
                    }
                });
                ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        addStatus(refStatus);
                        nativeOnSelectePaperIds(position);
                        if (mIDPopupDlg != null) {
                            mIDPopupDlg.dismiss();
                        }
                    }
                });
                builder.addView(ls, 12000);
                mIDPopupDlg = builder.create();
                isIDflag = false;
                mIDPopupDlg.show();

                onDialogChangeOrientation(mIDPopupDlg);

            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(title);
                builder.setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        addStatus(refStatus);
                        nativeOnSelectePaperIds(which);
                    }
                });

                mIDPopupDlg = builder.create();
                mIDPopupDlg.show();

            }
            // Cancelling leaves the ID flow entirely: the click, the focus and the status are
            // reset.
            mIDPopupDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    setAutoFocusCallBackFlag(false);
                    isClicked = false;
                    nativeOnFocus(false);
                    setStatus(STATUS_NONE);
                }
            });

            mIDPopupDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    isIDflag = false;
                }
            });
        }
    }

    /**
     * Idempotent: sends the quit message and waits up to 300 ms for the thread. Exceptions,
     * including a NullPointerException when no thread exists, are swallowed, and isCloseHandler
     * stays true.
     */
    public void closeHandler(){
        if(isCloseHandler){
            return;
        }
        try {
            isCloseHandler = true;

            Message message = Message.obtain(sealThread.getHandler(), OZImagePickerHandler.quit);
            message.sendToTarget();

            sealThread.join(300L);

        }catch (InterruptedException|RuntimeException e) {

        }
    }

    /**
     * Cancels an open ID list, waits up to 30 × 100 ms = 3 s for the frame thread to end, then
     * closes or dismisses the popup before the base class closes the dialog.
     */
    @Override
    protected void closeInputComponentDialog() {
        if (getCameraType() == CAMERA_STYLE_ID && isClicked && mIDPopupDlg != null && mIDPopupDlg.isShowing()) {
            mIDPopupDlg.cancel();
            mIDPopupDlg = null;
        }
        if (sealThread != null) {
            if (!isCloseHandler) {
                closeHandler();
            }
            for (int i = 0; i < 30 && sealThread.isAlive(); i++) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
            }
        }
        if (pw != null) {
            if (IsFlushInputControls()) {
                closeAction();
                if (getPageView() != null) {
                    getPageView().setCompClip(this, null);
                }
            } else if (pw.isShowing()) {
                pw.dismiss();
            }
            pw = null;
        }
        super.closeInputComponentDialog();
    }

    /**
     * Type 999 calls guideView.startPictures and returns; type 998 calls stopPictures with the
     * capture result. The axis becomes m_isFocused for the next preview frame, and the guide is
     * redrawn on the UI thread unless a forced shot already happened.
     */
    protected void SetFound(final int type, final int err, int axis){

        if(type == 999){
            if(guideView != null){
                guideView.startPictures();
            }
            return;
        }
        if(type == 998 && guideView != null){
            guideView.stopPictures(m_pictureSuccess);
        }

        this.m_isFocused = axis;

          post(new Runnable() {
              @Override
              public void run() {

                  if(m_isFound){
                      return;
                  }
                  if(err < 0){
                      Log.d("OZViewer", "SetFound type=" + type + ", err=" + err);
                  }
                  if (guideView != null) {
                      guideView.postInvalidate();
                  }
              }
          });

    }

    /**
     * Dismisses a popup still showing when the object is finalized.
     */
    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
        }

        if (pw != null && pw.isShowing()) {
            pw.dismiss();
            pw = null;
        }

        isShow = false;
    }

    /**
     * With a frame thread running, the frame is copied into previewCopiedBuffer and posted;
     * previewBuffer is not handed back here, so the camera waits for onPreviewFrameInternal to
     * re-add it. A frame that arrives while the lock is held is dropped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!isShow) {
            return;
        }

        if (!startPreview) {
            return;
        }

        Handler handler = sealHandler;
        if (handler != null && !isCloseHandler) {
            try {
                if(frameLock.tryLock()){
                    try{
                        System.arraycopy(data, 0, previewCopiedBuffer, 0, data.length);
                        handler.obtainMessage(sealMessage, previewCopiedBuffer).sendToTarget();
                    }finally{
                        frameLock.unlock();
                    }
                    return;
                }
                Log.w("OZViewer","[WARN] deplicate call on preview frame.");
                return;
            } catch (RuntimeException e) {
                return;
            }
        }
        // Without a handler (ALL style, or thread stopped) and with no forced shot done, the click
        // state is reset on the UI thread.
        if (!m_isFound) {
            post(new Runnable() {
                @Override
                public void run() {
                    isShutterClicking = false;
                    isUserShutterClicking = false;
                    isClicked = false;
                    isFlushInputControls = false;
                    pw = null;
                    nativeOnFocus(false);
                    setStatus(STATUS_NONE);
                    isFlushAnimation = false;
                }
            });
        }
    }

    /**
     * Lazily creates the preview bitmap, passes the frame to native code under frameLock, handles
     * the ID forced shot, then returns the camera buffer. For example previewWidth 1280,
     * scaledChildWidth 640 and posLeft 20 give r = 2, offset 40 and width 1280 − 80 = 1200.
     */
    public void onPreviewFrameInternal(byte[] data){
        if (!isShow) {
            return;
        }

        if (!startPreview) {
            return;
        }

        if (mPreview == null || mPreview.mPreviewSize == null || preview_close) {
            return;
        }
        if (preview_bitmap == null) {
            preview_width = mPreview.previewWidth;
            preview_height = mPreview.previewHeight;
            float r = preview_width / mPreview.scaledChildWidth;
            previewOffsetLeft = Math.round((mPreview.posLeft * r));
            previewOffsetTop = Math.round((mPreview.posTop * r));
            preview_bitmap_width = preview_width - previewOffsetLeft - previewOffsetLeft;
            preview_bitmap_height = preview_height - previewOffsetTop - previewOffsetTop;
            // The bitmap size is taken before this swap, while preview_width/height are swapped
            // for 90/270 rotations before being passed to native code.
            if (mPreview.rotationResult == 90 || mPreview.rotationResult == 270) {
                preview_width = mPreview.previewHeight;
                preview_height = mPreview.previewWidth;
            }
            preview_bitmap = Bitmap.createBitmap(preview_bitmap_width, preview_bitmap_height,Bitmap.Config.RGB_565);
            Log.d("OZViewer",(("preview_bitmap_width=" + preview_bitmap_width) + ", preview_bitmap_height=" + preview_bitmap_height));
        }

        // A successful focus is reported to native code for exactly one frame.
        int onceFocused = m_isOnceFocused;
        if(onceFocused == 1){
            m_isOnceFocused = 0;
        }
        int forceShutter = m_isForceShutter;
        boolean isPostBuffer = true;
        synchronized (this) {
            frameLock.lock();
            try{
                boolean isForceShutter = getCameraType() == CAMERA_STYLE_ID && forceShutter == 1;
                // Native code decides per frame whether the armed forced shot may fire.
                if(isForceShutter){
                    isForceShutter = nativeGetForceShutterResult(preview_bitmap_width, preview_bitmap_height) == 1;
                    System.out.println("Force Shutter Flag====" + isForceShutter);
                }
                m_isForceShutterDummyID = isForceShutter;
                if (isForceShutter == false) {
                    nativeCameraPreview(preview_bitmap, data, preview_width, preview_height, previewOffsetLeft, previewOffsetTop, preview_bitmap_width, preview_bitmap_height, mPreview.rotationResult, getCameraType(), m_isFocused, onceFocused, 0, 1);
                    if (getCameraType() == CAMERA_STYLE_SEAL) {
                        boolean isSealOK = nativeIsSealOK();
                        // Keeps a reference to the frame, not a copy, for an automatic seal
                        // capture.
                        if (isSealOK) previewSealOKBuffer = data;
                    } else if (getCameraType() == CAMERA_STYLE_ID && m_pictureSuccess) {
                        if (preview_bitmap != null) {
                            preview_bitmap.recycle();
                        }
                        preview_bitmap = null;
                        isPostBuffer = false;
                    }
                }else {// force shoot
                    // stopPreview(false) stops the camera but keeps startPreview, so this final
                    // frame still reaches native code with the forced-shot flag; action() then
                    // goes through takeID_Picture.
                    stopPreview(false);
                    System.out.println("ID shutter action begin");
                    nativeCameraPreview(preview_bitmap, data, preview_width, preview_height, previewOffsetLeft, previewOffsetTop, preview_bitmap_width, preview_bitmap_height, mPreview.rotationResult, getCameraType(), m_isFocused, onceFocused, forceShutter, 0);
                    if (preview_bitmap != null) preview_bitmap.recycle();
                    preview_bitmap = null;
                    m_isFound = true;
                    setAutoFocusCallBackFlag(false);
                    closeHandler();
                    action();
                    IDGuideInit();
                    setAutoFocusCallBackFlag(false);
                    m_isForceShutter = 0;
                    System.out.println("ID shutter action end");
                    return;
                }
            }finally{
                frameLock.unlock();
            }
        }
        // With buffer callbacks the camera discards frames while it has no free buffer, so
        // re-adding previewBuffer here paces delivery to processing.
        if (isPostBuffer) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Hand the preview buffer back to the camera for the next frame.
                    if (mCamera != null && previewBuffer != null) {
                        mCamera.addCallbackBuffer(previewBuffer);
                    }
                }
            });
        }

        repaint();
    }

    /**
     * Clearing the coordinates makes the guide view draw no rectangle.
     */
    private void IDGuideInit(){
        gX1 = gY1 = gX2 = gY2 = gcolor = 0;
        if (guideView != null) guideView.postInvalidate();

    }

    /**
     * Linearly interpolates zoom and scroll over 300 ms; scroll positions are kept in unzoomed
     * units and multiplied by the current zoom. For example sz 1 → ez 2 and sx 100 → ex 200 at t =
     * 0.5 give zoom 1.5 and scroll 150 × 1.5 = 225.
     */
    class ViewAnimation extends Animation {

        private final OZPageView view;
        private final boolean end;
        private final boolean force;
        private final float sz, ez;
        private final float sx, sy;
        private final float ex, ey;

        ViewAnimation(OZPageView view, boolean end, boolean force, float sz, float ez,
                      float sx, float sy, float ex, float ey) {
            this.view = view;
            this.end = end;
            this.force = force;
            this.sz = sz;
            this.ez = ez;
            this.sx = sx;
            this.sy = sy;
            this.ex = ex;
            this.ey = ey;
            setDuration(300);
            setFillEnabled(true);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float zoom = sz + (ez - sz) * interpolatedTime;
            view.setZoomScale(zoom);
            view.setScrollPositionX((sx + (ex - sx) * interpolatedTime) * zoom);
            view.setScrollPositionY((sy + (ey - sy) * interpolatedTime) * zoom);
            view.forceRepaintWhenIgnoreScroll();
            if (interpolatedTime >= 1.0f) {
                view.setNowAnimation(false);
                view.onEndZoom(end);
            }
        }
    }

    /**
     * Polls every 300 ms until initProp gives non-zero bounds, then opens the next component.
     */
    @Override
    protected void OnShowPrevNextClick(){
        initProp();
        if(m_left == 0 && m_right == 0 && m_top ==0 && m_bottom == 0){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    OnShowPrevNextClick();
                }
            }, 300);
            return;
        }
        OpenPrevNext();
    }

    /**
     * Animates the page view between the current zoom and scroll and the target, then stores the
     * current values as the next target. Without a click or a rotation the target is the state
     * before zooming. With run false the target is applied at once, and the scroll size is
     * rescaled (1000 at zoom 2 becomes 500 at zoom 1).
     */
    public void animation(final boolean run, final boolean end,
                          final boolean force) {
        final OZPageView label = getPageView();

        if(label == null){
            return;
        }
        float scale = label.getZoomScale();
        float x = label.getScrollPositionX() / scale;
        float y = label.getScrollPositionY() / scale;
        if (!isClicked && !isDeviceRotation) {
            m_toZoomScale = m_beforeZoom_Scale;
            m_toX = m_beforeZoom_PosX;
            m_toY = m_beforeZoom_PosY;
        }
        if (run) {
            final ViewAnimation viewAnimation = new ViewAnimation(label, end, force, scale, m_toZoomScale, x, y, m_toX, m_toY);
            viewAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isRotation = false;
                    isDeviceRotation = false;
                    repaint();
                    isUpdateValue = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            m_toZoomScale = scale;
            m_toX = x;
            m_toY = y;
            // During setfocus or prev/next calls, or while returning from the gallery without a
            // rotation, the final frame is applied immediately instead of animated.
            if (!isStatus(new int[]{STATUS_CALL_SETFOCUS, STATUS_CALL_PREVNEXT})
                    && (isRotation || !isStartGallayForNotClosePopup)) {
                label.setNowAnimation(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    label.startAnimation(viewAnimation);
                    return;
                }
                // Below Honeycomb the animation is not started; its final frame is posted instead.
                viewAnimation.initialize(label.getWidth(), label.getHeight(),
                        label.getWidth(), label.getHeight());

                post(new Runnable() {
                    @Override
                    public void run() {
                        viewAnimation.applyTransformation(1.0f, null);
                    }
                });
                return;
            }
            viewAnimation.initialize(label.getWidth(), label.getHeight(),
                    label.getWidth(), label.getHeight());
            viewAnimation.applyTransformation(1f, null);
            return;
        }
        label.setAnimation(null);

        label.setScrollSize(true, label.getScrollSizeX()
                * m_toZoomScale / label.getZoomScale(), label
                .getScrollSizeY()
                * m_toZoomScale / label.getZoomScale());
        label.setZoomScale(m_toZoomScale);
        label.setScrollPositionX(m_toX * m_toZoomScale);
        label.setScrollPositionY(m_toY * m_toZoomScale);
        label.onEndZoom(true);

        if (!isStatus(new int[]{STATUS_PREVNEXT, STATUS_SETFOCUS}))
            label.endIgnoreScrollEvent();

        label.invalidate();

        if (!isStartGallayForNotClosePopup &&!isStatus(Integer.MIN_VALUE)) {
            nativeOnFocus(true);
            if (isStatus(new int[]{STATUS_DISABLE, STATUS_INVISIBLE})) {
                nativeOnFocus(false);
                closeInputComponentDialog();
                animation(true, true, false);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setStatus(STATUS_NONE);
                    }
                }, 300);
            }
        }
    }

    /**
     * Places the image according to the native style code, working in an original size of 75% of
     * the native pre-sampling size (or of the bitmap size when that is unknown). During a page
     * animation it draws into a held bitmap limited to 1280 px on its longer side, so a 2560×1000
     * area gives a 1280×500 hold bitmap.
     */
    public void drawImageStyle(Canvas canvas, Bitmap bitmap,
                               float f_left, float f_top, float c_right, float c_bottom) {

        RectF rect = new RectF(f_left, f_top, c_right, c_bottom);
        int style = nativeGetImageStyle();
        if (bitmap.getHeight() == 0 || bitmap.getWidth() == 0) {
            return;
        }
        if (rect.width() == 0 || rect.height() == 0) {
            return;
        }
        boolean nowAnimation = false;
        float scale = 1.0f;
        boolean isUseBackBitmap = false;
        Bitmap backBitmap = bitmap;
        if (getPageView() != null) {
            nowAnimation = getPageView().isNowAnimation();
            if (nowAnimation) {
                if (isInputRender()) {
                    backBitmap = null;
                    isUseBackBitmap = true;
                }else {
                    backBitmap = getPageView().getNowAnimationHoldBitmap(this);
                    if (backBitmap == null || bitmap_changed) {
                        // Bitmap held during the animation, limited to 1280px on its longer side.
                        float maxLength = Math.max((int)rect.width(), (int)rect.height());
                        float ratio = maxLength > 1280 ? 1280f / maxLength : 1f;
                        Bitmap holdBitmap = Bitmap.createBitmap((int)(rect.width() * ratio), (int)(rect.height() * ratio), Bitmap.Config.ARGB_8888);
                        getPageView().setNowAnimationHoldBitmap(this, holdBitmap);
                        backBitmap = bitmap;
                        isUseBackBitmap = true;
                    }
                }
            }
            scale = getPageView().getZoomScale();
        }

        if (backBitmap == null) {
            return;
        }
        Rect src = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
        float canvasWidth = rect.width();
        float canvasHeight = rect.height();

        if ((isUseBackBitmap && !isInputRender()) || !nowAnimation) {

            float ow = nativeGetWidthBeforeSampling();
            ow = (ow <= 0 ? src.width() : ow) * 0.75f;
            float oh = nativeGetHeightBeforeSampling();
            oh = (oh <= 0 ? src.height() : oh) * 0.75f;
            // wb/hb map original units to bitmap pixels; ws/hs is the canvas size without zoom;
            // wz/hz is the free space, negative when the image is larger; wzz/hzz is half of it
            // scaled by the zoom, and wzh/hzh is half of it unscaled.
            float wb = ow / src.width();
            float hb = oh / src.height();
            float ws = canvasWidth / scale;
            float hs = canvasHeight / scale;
            float wa = canvasWidth / ow;
            float ha = canvasHeight / oh;
            float was = ws / ow;
            float has = hs / oh;
            float wz = ws - ow;
            float hz = hs - oh;
            float wzz = wz * scale / 2.0f;
            float hzz = hz * scale / 2.0f;
            float wzh = wz / 2.0f;
            float hzh = hz / 2.0f;

            switch (style) {
                case OZIMAGEPICKER_IMAGE_STYLE_NORMAL:
                case OZIMAGEPICKER_IMAGE_STYLE_CENTERED:
                case OZIMAGEPICKER_IMAGE_STYLE_TOPCENTER:
                case OZIMAGEPICKER_IMAGE_STYLE_TOPRIGHT:
                case OZIMAGEPICKER_IMAGE_STYLE_MIDDLELEFT:
                case OZIMAGEPICKER_IMAGE_STYLE_MIDDLERIGHT:
                case OZIMAGEPICKER_IMAGE_STYLE_BOTTOMLEFT:
                case OZIMAGEPICKER_IMAGE_STYLE_BOTTOMCENTER:
                case OZIMAGEPICKER_IMAGE_STYLE_BOTTOMRIGHT: {
                    // Share of the free space placed left/right and top/bottom of the image.
                    int leftRate;
                    int rightRate;
                    if (style == OZIMAGEPICKER_IMAGE_STYLE_MIDDLELEFT || style == OZIMAGEPICKER_IMAGE_STYLE_BOTTOMLEFT
                            || style == OZIMAGEPICKER_IMAGE_STYLE_NORMAL) {
                        leftRate = 0;
                        rightRate = 2;
                    } else if (style == OZIMAGEPICKER_IMAGE_STYLE_MIDDLERIGHT || style == OZIMAGEPICKER_IMAGE_STYLE_BOTTOMRIGHT
                            || style == OZIMAGEPICKER_IMAGE_STYLE_TOPRIGHT) {
                        leftRate = 2;
                        rightRate = 0;
                    } else {
                        leftRate = 1;
                        rightRate = 1;
                    }
                    int topRate;
                    int bottomRate;
                    if (style == OZIMAGEPICKER_IMAGE_STYLE_BOTTOMLEFT || style == OZIMAGEPICKER_IMAGE_STYLE_BOTTOMCENTER
                            || style == OZIMAGEPICKER_IMAGE_STYLE_BOTTOMRIGHT) {
                        topRate = 2;
                        bottomRate = 0;
                    } else if (style == OZIMAGEPICKER_IMAGE_STYLE_TOPCENTER || style == OZIMAGEPICKER_IMAGE_STYLE_TOPRIGHT
                            || style == OZIMAGEPICKER_IMAGE_STYLE_NORMAL) {
                        topRate = 0;
                        bottomRate = 2;
                    } else {
                        topRate = 1;
                        bottomRate = 1;
                    }
                    // Free space is shared by the rates (0/2 puts all of it on one side, 1/1
                    // halves it); for a 400 px canvas at scale 1 and ow 300, NORMAL keeps the
                    // image in the left 300 px, while CENTERED insets it by 50 px on each side.
                    if (wz > 0) {
                        rect.left += leftRate * wzz;
                        rect.right -= wzz * rightRate;
                    } else {
                        src.left = (int)(-wzh * leftRate / wb);
                        src.right = (int)((ow + wzh * rightRate) / wb);
                    }
                    if (hz > 0) {
                        rect.top += topRate * hzz;
                        rect.bottom -= hzz * bottomRate;
                    } else {
                        src.top = (int)(-hzh * topRate / hb);
                        src.bottom = (int)((oh + hzh * bottomRate) / hb);
                    }
                    break;
                }
                case OZIMAGEPICKER_IMAGE_STYLE_SCALED_TO_FIT:
                    break;
                // Tiles are one original size times the zoom, rescaled to the hold bitmap when
                // drawing into it; each column rewinds tileY before moving right.
                case OZIMAGEPICKER_IMAGE_STYLE_TILED: {
                    float tileWidth = ow * scale;
                    float tileHeight = oh * scale;
                    Canvas tileCanvas;
                    Bitmap tileBitmap;
                    if (!isUseBackBitmap) {
                        tileBitmap = backBitmap;
                        tileCanvas = canvas;
                    } else {
                        tileBitmap = getPageView().getNowAnimationHoldBitmap(this);
                        tileCanvas = new Canvas(tileBitmap);
                        tileWidth *= tileBitmap.getWidth() / canvasWidth;
                        tileHeight *= tileBitmap.getHeight() / canvasHeight;
                        backBitmap = bitmap;
                    }
                    RectF tileRect = new RectF(0, 0, tileWidth, tileHeight);
                    if (!isUseBackBitmap && tileBitmap == bitmap) {
                        tileRect.offset(f_left, f_top);
                    }
                    for (float tileX = 0; tileX < rect.width(); tileX += tileWidth) {
                        float tileY;
                        for (tileY = 0; tileY < rect.height(); tileY += tileHeight) {
                            tileCanvas.drawBitmap(backBitmap, src, tileRect, bitmapPaint);
                            tileRect.offset(0, tileHeight);
                        }
                        tileRect.offset(tileWidth, -tileY);
                    }
                    backBitmap = tileBitmap;
                    break;
                }
                // The image is scaled to the canvas width; if it ends up shorter than the canvas
                // it is padded (centre) or cut at the bottom; if taller, the source is cropped
                // (centred or from the top).
                case OZIMAGEPICKER_IMAGE_STYLE_FIT_WIDTH:
                case OZIMAGEPICKER_IMAGE_STYLE_FIT_WIDTH_CENTER: {
                    float fitHeight = wa * oh;
                    float zoomedHeight = was * oh;
                    if (style == OZIMAGEPICKER_IMAGE_STYLE_FIT_WIDTH_CENTER) {
                        if (fitHeight < canvasHeight) {
                            float pad = (canvasHeight - fitHeight) / 2.0f;
                            rect.top += pad;
                            rect.bottom -= pad;
                            break;
                        }
                        float cut = (zoomedHeight - hs) / zoomedHeight * oh / 2.0f;
                        src.top = (int)(cut / wb);
                        src.bottom = (int)((oh - cut) / wb);
                    } else {
                        if (fitHeight < canvasHeight) {
                            rect.bottom = rect.top + fitHeight;
                            break;
                        }
                        src.bottom = (int)((oh - (zoomedHeight - hs) / zoomedHeight * oh) / hb);
                    }
                    break;
                }
                case OZIMAGEPICKER_IMAGE_STYLE_FIT_HEIGHT:
                case OZIMAGEPICKER_IMAGE_STYLE_FIT_HEIGHT_CENTER: {
                    float fitWidth = ha * ow;
                    float zoomedWidth = has * ow;
                    if (style == OZIMAGEPICKER_IMAGE_STYLE_FIT_HEIGHT_CENTER) {
                        if (fitWidth < canvasWidth) {
                            float pad = (canvasWidth - fitWidth) / 2.0f;
                            rect.left += pad;
                            rect.right -= pad;
                            break;
                        }
                        float cut = (zoomedWidth - ws) / zoomedWidth * ow / 2.0f;
                        src.left = (int)(cut / wb);
                        src.right = (int)((ow - cut) / wb);
                    } else {
                        if (fitWidth < canvasWidth) {
                            rect.right = rect.left + fitWidth;
                            break;
                        }
                        src.right = (int)((ow - (zoomedWidth - ws) / zoomedWidth * ow) / hb);
                    }
                    break;
                }
                // Shrinks one side of the target so the whole image keeps its aspect ratio,
                // anchored at the top-left.
                case OZIMAGEPICKER_IMAGE_STYLE_FIT_ISOTROPIC:
                    if ((c_right - f_left) * bitmap.getHeight() < (c_bottom - f_top) * bitmap.getWidth()) {
                        rect.bottom -= canvasHeight - oh * canvasWidth / ow;
                        break;
                    }
                    rect.right -= canvasWidth - ow * canvasHeight / oh;
                    break;
                // Centred aspect fit; for a 400×200 canvas and a 300×300 image, 400·300 ≥ 200·300,
                // so (400 − 60000/300) / 2 = 100 px is padded on each side.
                default: {
                    float widthByHeight = canvasWidth * oh;
                    float heightByWidth = canvasHeight * ow;
                    if (widthByHeight < heightByWidth) {
                        float pad = (canvasHeight - widthByHeight / ow) / 2.0f;
                        rect.top += pad;
                        rect.bottom -= pad;
                        break;
                    }
                    float pad = (canvasWidth - heightByWidth / oh) / 2.0f;
                    rect.left += pad;
                    rect.right -= pad;
                    break;
                }
            }
        }

        // Draws into the hold bitmap, converting page coordinates into its scaled pixel space.
        if (isUseBackBitmap && style != OZIMAGEPICKER_IMAGE_STYLE_TILED) {
            backBitmap = getPageView().getNowAnimationHoldBitmap(this);
            float holdScaleX = backBitmap.getWidth() / canvasWidth;
            float holdScaleY = backBitmap.getHeight() / canvasHeight;
            new Canvas(backBitmap).drawBitmap(bitmap, src,
                    new RectF((rect.left - f_left) * holdScaleX, (rect.top - f_top) * holdScaleY,
                            (rect.right - f_left) * holdScaleX, (rect.bottom - f_top) * holdScaleY), bitmapPaint);
        }
        // Draws the bitmap directly, or the held bitmap stretched to the full bounds; tiled styles
        // drew their tiles already.
        if (backBitmap == bitmap) {
            if (style != OZIMAGEPICKER_IMAGE_STYLE_TILED) {
                canvas.drawBitmap(bitmap, src, rect, bitmapPaint);
            }
        } else if (!isInputRender()) {
            canvas.drawBitmap(backBitmap, new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight()),
                    new RectF(f_left, f_top, c_right, c_bottom), bitmapPaint);
        }
    }

    /**
     * True for VIEWERTOP, VIEWERBOTTOM, CAMERATOP and CAMERABOTTOM; false for VIEWERMIDDLE and any
     * other value.
     */
    public boolean isHorizontal() {

        boolean isHorizontal = false;
        if (m_ImagePickerIconPos == IMAGEPICKERICONPOS_VIEWERTOP || m_ImagePickerIconPos == IMAGEPICKERICONPOS_VIEWERBOTTOM || m_ImagePickerIconPos == IMAGEPICKERICONPOS_CAMERATOP)
        {
            isHorizontal = true;
            return isHorizontal;
        }else
            if (m_ImagePickerIconPos == IMAGEPICKERICONPOS_CAMERABOTTOM) {
                isHorizontal = true;
                return isHorizontal;
           }
        return isHorizontal;
    }

    public boolean isMiddle() {
        return m_ImagePickerIconPos == IMAGEPICKERICONPOS_VIEWERMIDDLE;
    }



    public boolean isNullBitmap() {return isNullBitmap(true);}

    /**
     * With isCamera true the seal and ID styles never count as empty; otherwise the component is
     * empty only when it has no bitmap and the value is marked empty.
     */
    public boolean isNullBitmap(boolean isCamera) {
        if(isCamera && (getCameraType() == CAMERA_STYLE_SEAL || getCameraType() == CAMERA_STYLE_ID)) {
            return false;
        }

        return bitmap == null && isValueEmpty;
    }

    /**
     * True when a keyboard or text entry is active and no input dialog is open.
     */
    @Override
    protected boolean isOpenKeyboard() {
        return (OZStorage.getKeyBoardSize(getContext()) > 0 || isAcceptiongText() || isShowEditTextTooltip())
                && getOpenDialogComponent() == null;
    }

    @Override
    public boolean isShow() {
        return isShow;
    }

    public void setShootAction(String action) {
        m_shoowAction = action;
    }

    protected void setPictureSuccess(boolean b) {
        m_pictureSuccess = b;
    }

    public void setCompSize(float width, float height) {
        m_compWidth = width;
        m_compHeight = height;
    }

    public void setChildComponentBounds(float left, float top, float right, float bottom) {
        m_cLeft = left;
        m_cTop = top;
        m_cRight = right;
        m_cBottom = bottom;
    }

    //------
    void linearLayoutSetting(LinearLayout linearLayout) {
        if (m_ImagePickerIconPos == IMAGEPICKERICONPOS_VIEWERTOP){
            linearLayoutViewerTop.addView(linearLayout);

        }else if (m_ImagePickerIconPos == IMAGEPICKERICONPOS_VIEWERBOTTOM){
            linearLayoutViewerBottom.addView(linearLayout);

        }else if (m_ImagePickerIconPos == IMAGEPICKERICONPOS_CAMERATOP){
            linearLayoutSignTop.addView(linearLayout);
            linearLayoutSignTop.setPadding(0, OZStorage.padding_10, 0, OZStorage.padding_10);
            linearLayoutSignTop.setGravity(Gravity.BOTTOM);

        }else if (m_ImagePickerIconPos == IMAGEPICKERICONPOS_CAMERABOTTOM){
            linearLayoutSignBottom.addView(linearLayout);
            linearLayoutSignBottom.setPadding(0, OZStorage.padding_10, 0, OZStorage.padding_10);
            linearLayoutSignBottom.setGravity(Gravity.TOP);
        }
    }

    /**
     * The camera-top position pads only when prev/next buttons are shown, whereas the
     * camera-bottom position always pads.
     */
    void linearLayoutPreNextSetting(LinearLayout linearLayout) {
        if (m_prevNextIconPosition == IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP || m_prevNextIconPosition == IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP_LEFT){
            linearLayoutViewerTop.addView(linearLayout);

        }else if (m_prevNextIconPosition == IMAGEPICKERPREVNEXTICONPOS_VIEWERBOTTOM || m_prevNextIconPosition == IMAGEPICKERPREVNEXTICONPOS_VIEWERBOTTOM_LEFT){
            linearLayoutViewerBottom.addView(linearLayout);

        }else if (m_prevNextIconPosition == IMAGEPICKERPREVNEXTICONPOS_CAMERATOP || m_prevNextIconPosition == IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT){
            linearLayoutSignTop.addView(linearLayout);
            if(this.isShowPrevNextBtn())
                linearLayoutSignTop.setPadding(0, OZStorage.padding_10, 0, OZStorage.padding_10);
            linearLayoutSignTop.setGravity(Gravity.BOTTOM);

                }else if (m_prevNextIconPosition == IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM || m_prevNextIconPosition == IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM_LEFT){
            linearLayoutSignBottom.addView(linearLayout);
            linearLayoutSignBottom.setPadding(0, OZStorage.padding_10, 0, OZStorage.padding_10);
            linearLayoutSignBottom.setGravity(Gravity.TOP);
        }
    }

    /**
     * The width is set in a posted runnable because the layout has no width until it is laid out;
     * room for prev/next (padding_20 + 2 × 40 padded) is subtracted.
     */
    void setTooltipTextLayout() {
        _tooltipTextView = new TextView(getContext());

        _tooltipTextView.setSingleLine();

        _tooltipTextView.setGravity(getOZInputComponentTitleTextAlign());
        _tooltipTextView.setPadding(0, 0, 0, 0);
        _tooltipTextView.setTextColor(Color.BLACK);
        _tooltipTextView.setTextSize(getOZInputComponentTitleTextSize());

        OZTooltipTextLayout.addView(_tooltipTextView);
        _tooltipTextView.post(new Runnable() {
            @Override
            public void run() {
                int width = 0;
                if (isShowPrevNextBtn()) {
                    width = OZStorage.padding_20 + OZStorage.getPaddingInt(40.0F) * 2;
                }
                _tooltipWidth = OZTooltipTextLayout.getWidth() - width;
                _tooltipTextView.setWidth(_tooltipWidth);
            }
        });

    }

    /**
     * The button is always created and stored; hiding uses GONE on its wrapper, so
     * OZImagePickerFlashButton is never null after this.
     */
    void setFlashButtonLayout() {
        OZButton flashButton = getOZButtonFromResouce(null, getFlashBGDefalutPath(), null, false);
        flashButton.setPadding(0, 0, 0, 0);
        flashButton.setLayoutParams(new LinearLayout.LayoutParams(flashButton.getBackground().getIntrinsicWidth(),
                flashButton.getBackground().getIntrinsicHeight()));
        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(flashButton);
        if (!m_showToolbar || !m_showFlashBtn) {
            layout.setVisibility(View.GONE);
        }
        if (linearLayoutFlashButton != null) {
            linearLayoutFlashButton.addView(layout);
        }
        OZImagePickerFlashButton = flashButton;
    }

    void setFacingButtonLayout() {
        OZButton facingButton = getOZButtonFromResouce(null, getFacingBGDefaultPath(), null, false);
        facingButton.setPadding(0, 0, 0, 0);
        facingButton.setLayoutParams(new LinearLayout.LayoutParams(facingButton.getBackground().getIntrinsicWidth(),
                facingButton.getBackground().getIntrinsicHeight()));
        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(facingButton);
        if (!m_showToolbar || !m_showFacingBtn) {
            layout.setVisibility(View.GONE);
        }
        if (linearLayoutFacingButton != null) {
            linearLayoutFacingButton.addView(layout);
        }
        OZImagePickerFacingButton = facingButton;
    }

    /**
     * Float.MAX_VALUE until a preview view exists and has a positive height.
     */
    protected float getCameraHeight(){
        if(mPreview != null && mPreview.scaledChildHeight > 0f){
            return mPreview.scaledChildHeight;
        }
        return Float.MAX_VALUE;
    }

    protected float getCameraWidth(){
        if(mPreview != null && mPreview.scaledChildWidth > 0f){
            return mPreview.scaledChildWidth;
        }
        return Float.MAX_VALUE;
    }

    /**
     * The status added first makes animation apply its zoom at once; the move waits 350 ms unless
     * rendering is done by the input layer.
     */
    @Override
    protected void showPrevNextComp(String comp_id, boolean is_shift){
        addStatus(STATUS_CALL_PREVNEXT);
        isClickedComfirm =true;
        closeAction();
        super.showPrevNextComp(comp_id, is_shift, isInputRender() ? 0L : 350L);


    }

    /**
     * Posted so the teardown runs after runnables already queued on this view.
     */
    @Override
    public void removeFromParent() {
        if(getParent() != null){

            post(new Runnable() {
                @Override
                public void run() {
                    if(mIDPopupDlg != null) {

                        mIDPopupDlg.dismiss();
                        mIDPopupDlg = null;
                    }
                    isShutterClicking = false;
                    isUserShutterClicking = false;
                    removeAllObject();
                    ICImagePickerWnd.super.removeFromParent();
                }
            });
        }
    }

    /**
     * Calls Camera.getNumberOfCameras by reflection, and returns 0 on any failure.
     */
    public int getSupportedNumberOfCameras(){
        int numberOfCameras;
        try {
            Class<?> camClass = Class.forName("android.hardware.Camera");
            Method getNumberOfCameras = camClass.getMethod("getNumberOfCameras");
            numberOfCameras = 0;
            if(getNumberOfCameras != null){
                numberOfCameras = (Integer)getNumberOfCameras.invoke(null, (Object[])null);
            }
        }catch (Exception e) {
            numberOfCameras =0;
        }
        return numberOfCameras;
    }

    /**
     * Enabled only with more than one camera and outside the seal and ID styles.
     */
    public String getFacingBGDefaultPath() {
        if (getSupportedNumberOfCameras() > 1 && getCameraType() != CAMERA_STYLE_SEAL && getCameraType() != CAMERA_STYLE_ID) {
            return BG_DEF_FACINGBTN_ENABLE;
        }
        return BG_DEF_FACINGBTN_DISABLE;
    }

    public String getFlashBGDefalutPath() {
        switch (m_flashMode) {
            case FLASH_MODE_OFF:
                return supportFlashModeOff ? BG_DEF_FLASHBTN_ENABLE_OFF : BG_DEF_FLASHBTN_DISABLE_OFF;
            case FLASH_MODE_ON:
                return supportFlashModeOn ? BG_DEF_FLASHBTN_ENABLE_ON : BG_DEF_FLASHBTN_DISABLE_ON;
            case FLASH_MODE_AUTO:
                return supportFlashModeAuto ? BG_DEF_FLASHBTN_ENABLE_AUTO : BG_DEF_FLASHBTN_DISABLE_AUTO;
            default:
                return null;
        }
    }

    /**
     * RESHOOT is read as SHOOT. The first key whose value is a known action wins; "-1" and unknown
     * values are skipped, and with no match the id itself is returned. For example "Shutter" set
     * for the close button makes it return OZBTN_ID_SHOOT.
     */
    public int getCustomAction(int id) {
        ArrayList<String> keys = new ArrayList<>();
        if (id != OZBTN_ID_RESHOOT) {
            switch (id) {
                case OZBTN_ID_CLOSE:
                    keys.add(CUSTOM_ACTION_RES_CLOSEBTN);
                    keys.add(CUSTOM_ACTION_RES_CLOSEBTNR);
                    break;
                case OZBTN_ID_SHOOT:
                    keys.add(CUSTOM_ACTION_RES_SHOOTBTN);
                    keys.add(CUSTOM_ACTION_RES_SHOOTBTNR);
                    break;
                case OZBTN_ID_CHOOSE:
                    keys.add(CUSTOM_ACTION_RES_CHOOSEBTN);
                    keys.add(CUSTOM_ACTION_RES_CHOOSEBTNR);
                    break;
                case OZBTN_ID_SAVE:
                    keys.add(CUSTOM_ACTION_RES_SAVE);
                    keys.add(CUSTOM_ACTION_RES_SAVER);
                    break;
                default:
                    break;
            }
        } else {
            id = OZBTN_ID_SHOOT;
            keys.add(CUSTOM_ACTION_RES_SHOOTBTN);
            keys.add(CUSTOM_ACTION_RES_SHOOTBTNR);
        }
        int action = -1;
        for (String key : keys) {
            String value = OZStorage._getCustomID(key);
            if ("-1".equals(value)) {
                continue;
            }
            if (CUSTOM_ACTION_VALUE_SHOOT.equalsIgnoreCase(value) || CUSTOM_ACTION_VALUE_SHUTTER.equalsIgnoreCase(value)) {
                action = OZBTN_ID_SHOOT;
                break;
            }
            if (CUSTOM_ACTION_VALUE_CLOSE.equalsIgnoreCase(value)) {
                action = OZBTN_ID_CLOSE;
                break;
            }
            if (CUSTOM_ACTION_VALUE_CHOOSE.equalsIgnoreCase(value)) {
                action = OZBTN_ID_CHOOSE;
                break;
            }
            if (CUSTOM_ACTION_VALUE_SAVE.equalsIgnoreCase(value)) {
                action = OZBTN_ID_SAVE;
                break;
            }
        }
        return action == -1 ? id : action;
    }

    /**
     * Creates a fresh button carrying actionID and styles it through the overload below.
     */
    public OZButton getIconButton(int id, int actionID, boolean isReShoot) {
        OZButton retBtn = new OZButton(getContext());
        retBtn.setAction(actionID);

        return getIconButton(retBtn, id, isReShoot);
    }

    /**
     * Turns the shoot action into reshoot when a bitmap exists, sets the content description,
     * makes save clickable only with a bitmap, and applies custom or default resources. Text
     * buttons get their colour and layout; image buttons are sized to their drawable.
     */
    public OZButton getIconButton(OZButton retBtn, int id, boolean isReShoot) {
        if(retBtn == null) return retBtn;

        int actionID = retBtn.getAction();
        if (isReShoot && !isNullBitmap(false) && actionID == OZBTN_ID_SHOOT) {
            actionID = OZBTN_ID_RESHOOT;
        }

        // actionID % 10 maps RESHOOT (11) to SHOOT (1); an id of RESHOOT forces the reshoot
        // description when a bitmap exists.
        retBtn.setContentDescription(id == OZBTN_ID_RESHOOT ? getIconButtonContentDescription(actionID%10, true) : getIconButtonContentDescription(actionID%10, isReShoot));

        if (actionID == OZBTN_ID_SAVE) {
            if (isNullBitmap(false)) {
                retBtn.setClickable(false);
            } else {
                retBtn.setClickable(true);
            }
        }

        // Buttons whose description reads "reshutter" take the reshoot resources whatever id was
        // passed.
        String[] customIds = getIconButtonCustomBackgroundResourcesId(ICON_BTN_CONTENT_DESCRIPTION_RESHUTTER.equals(retBtn.getContentDescription()) ? OZBTN_ID_RESHOOT : id);
        String defaultPath = getIconButtonDefaultBackgroundPath(actionID);
        String charName = selectButtonText(actionID);
        getOZButtonFromResouce(retBtn, customIds, defaultPath, charName, false);

        if (!retBtn.isResource()) {
            retBtn.setPadding(0,0,0,0);
            setIconButtonTextColor(retBtn);
            setOZButtonLayout(retBtn);
            return retBtn;
        }
        retBtn.setLayoutParams(new LinearLayout.LayoutParams(retBtn.getBackground().getIntrinsicWidth(), retBtn.getBackground().getIntrinsicHeight()));

        return retBtn;
    }

    /**
     * Null for any action outside the four listed.
     */
    public String getIconButtonContentDescription(int actionID, boolean isReShoot) {
        switch (actionID) {
            case OZBTN_ID_CLOSE:
                return ICON_BTN_CONTENT_DESCRIPTION_CLOSE;
            case OZBTN_ID_SHOOT:
                if (isReShoot && !isNullBitmap(false)) {
                    return ICON_BTN_CONTENT_DESCRIPTION_RESHUTTER;
                }
                return ICON_BTN_CONTENT_DESCRIPTION_SHUTTER;
            case OZBTN_ID_CHOOSE:
                return ICON_BTN_CONTENT_DESCRIPTION_CHOOSE;
            case OZBTN_ID_SAVE:
                return ICON_BTN_CONTENT_DESCRIPTION_SAVE;
        }


        return null;
    }

    /**
     * Picks the horizontal and vertical key pair for the action; unknown actions give nulls.
     */
    public String selectButtonText(int actionID) {
        String hText = null;
        String vText = null;
        switch (actionID) {
            case OZBTN_ID_CLOSE:
                hText = TEXT_RES_DEF_HCLOSE;
                vText = TEXT_RES_DEF_VCLOSE;
                break;
            case OZBTN_ID_SHOOT:
                hText = TEXT_RES_DEF_HSHUTTER;
                vText =  TEXT_RES_DEF_VSHUTTER;
                break;
            case OZBTN_ID_CHOOSE:
                hText = TEXT_RES_DEF_HCHOOSE;
                vText = TEXT_RES_DEF_VCHOOSE;
                break;
            case OZBTN_ID_SAVE:
                hText = TEXT_RES_DEF_HSAVE;
                vText = TEXT_RES_DEF_VSAVE;
                break;
            case OZBTN_ID_RESHOOT:
                hText = TEXT_RES_DEF_HRESHUTTER;
                vText = TEXT_RES_DEF_VRESHUTTER;
                break;
        }

        String ret = selectButtonText(hText, vText);
        return ret;
    }

    /**
     * Vertical layouts use the vertical text except for US language, which always gets the
     * horizontal text.
     */
    public String selectButtonText(String hText, String vText) {
        if (!isHorizontal()) {
            if (isLanguage_US()) {
                return hText;
            }
            return vText;
        }
        return hText;
    }

    /**
     * Horizontal images are used when the layout is horizontal or the language is US.
     */
    public String getIconButtonDefaultBackgroundPath(int actionID) {
        boolean isHtoV = isHorizontal();
        boolean isLang = isLanguage_US();
        boolean isH = isHtoV || isLang;
        switch (actionID) {
            case OZBTN_ID_CLOSE:
                return isH ? BG_DEF_CLOSEBTN_H : BG_DEF_CLOSEBTN_V;
            case OZBTN_ID_SHOOT:
                return isH ? BG_DEF_SHOOTBTN_H : BG_DEF_SHOOTBTN_V;
            case OZBTN_ID_CHOOSE:
                return isH ? BG_DEF_CHOOSEBTN_H : BG_DEF_CHOOSEBTN_V;
            case OZBTN_ID_SAVE:
                return isNullBitmap(false) ? isH ? BG_DEF_SAVEBTND_H : BG_DEF_SAVEBTND_V : isH ? BG_DEF_SAVEBTN_H : BG_DEF_SAVEBTN_V;
            case OZBTN_ID_RESHOOT:
                return isH ? BG_DEF_RESHOOTBTN_H : BG_DEF_RESHOOTBTN_V;
            default:
                return null;
        }
    }

    public String[] getIconButtonCustomBackgroundResourcesId(int actionID) {
        String[] ret = null;
        switch (actionID) {
            case OZBTN_ID_CLOSE:
                ret = new String[] {CUSTOM_BG_RES_CLOSEBTN, CUSTOM_BG_RES_CLOSEBTNR};
                break;
            case OZBTN_ID_CHOOSE:
                ret = new String[] {CUSTOM_BG_RES_CHOOSEBTN, CUSTOM_BG_RES_CHOOSEBTNR};
                break;
            case OZBTN_ID_SHOOT:
                ret = new String[] {CUSTOM_BG_RES_SHOOTBTN, CUSTOM_BG_RES_SHOOTBTNR};
                break;
            case OZBTN_ID_RESHOOT:
                ret = new String[] {CUSTOM_BG_RES_RESHOOTBTN, CUSTOM_BG_RES_RESHOOTBTNR};
                break;
            case OZBTN_ID_SAVE:
                ret = !isNullBitmap(false) ? new String[] {CUSTOM_BG_RES_SAVEBTN, CUSTOM_BG_RES_SAVEBTNR} : new String[] {CUSTOM_BG_RES_SAVEBTN_D, CUSTOM_BG_RES_SAVEBTNR_D};
                break;
        }
        return ret;
    }


    /**
     * Compares identities only, so any button not listed maps to CLOSE.
     */
    public int getIconButtonId(OZButton targetBtn) {
        int actionID = OZBTN_ID_CLOSE;

        if (targetBtn == OZButton1) {
            actionID = OZBTN_ID_SHOOT;
        } else if (targetBtn == OZButton3) {
            actionID = OZBTN_ID_CHOOSE;
        } else if (targetBtn == OZButton4) {
            actionID = OZBTN_ID_SAVE;
        }
        return actionID;
    }

    /**
     * Close gets black, and save without a bitmap gets its own colour; save with a bitmap falls
     * through to the white branch with choose and shoot.
     */
    private void setIconButtonTextColor(OZButton targetBtn) {
        int action = targetBtn.getAction();
        int color;
        switch(action) {
            case OZBTN_ID_CLOSE:
                color = Color.BLACK;
                break;
            case OZBTN_ID_SAVE:
                if (isNullBitmap(false)) {
                    color = -13026504;
                    break;
                }
            case OZBTN_ID_CHOOSE:
            case OZBTN_ID_SHOOT:
                targetBtn.setTextColor(Color.WHITE);
                return;
            default:
                return;
        }
        targetBtn.setTextColor(color);
    }

    /**
     * These getters read static points in OZStorage that setIconMargin assigns, so they hold the
     * values from the last picker that computed them.
     */
    protected int getIconFlashButtonHeightMargin() {
        return OZStorage.m_ImagePickerFlashButtonMargin.y;
    }

    protected int getIconMargin() {
        return OZStorage.m_ImagePickericonMargin.y;
    }

    protected int getIconPrevNextMargin() {
        return OZStorage.m_ImagePickerPrevNexticonMargin.y;
    }

    protected int getIconPrevNextWidthMargin() {
        return OZStorage.m_ImagePickerPrevNexticonMargin.x;
    }

    protected int getIconWidthMargin() {
        return OZStorage.m_ImagePickericonMargin.x;
    }

    /**
     * Must run before the window is built (realOnClick does so), because the layout getters read
     * these shared values.
     */
    protected void setIconMargin() {
        OZStorage.m_ImagePickericonMargin = getImagePickerIconMargin(getContext(), isHorizontal());
        OZStorage.m_ImagePickerPrevNexticonMargin = getImagePickerPrevNextIconMargin(getContext());
        OZStorage.m_ImagePickerFlashButtonMargin = getImagePickerFlashButtonMargin(getContext());
    }

    /**
     * Puts the picker's own key first, so it is tried before the base class keys.
     */
    @Override
    protected String[] getNextButtonCustomBGResourceId(boolean disable) {
        String[] baseIds = super.getNextButtonCustomBGResourceId(disable);
        String[] ids = new String[baseIds.length + 1];
        ids[0] = !disable ? CUSTOM_BG_RES_IMAGEPICKER_NEXTBTN_ENABLE : CUSTOM_BG_RES_IMAGEPICKER_NEXTBTN_DISABLE;
        for (int i = 1; i < ids.length; i++) {
            ids[i] = baseIds[i - 1];
        }
        return ids;
    }

    @Override
    protected String[] getPrevButtonCustomBGResourceId(boolean disable) {
        String[] baseIds = super.getPrevButtonCustomBGResourceId(disable);
        String[] ids = new String[baseIds.length + 1];
        ids[0] = !disable ? CUSTOM_BG_RES_IMAGEPICKER_PREVBTN_ENABLE : CUSTOM_BG_RES_IMAGEPICKER_PREVBTN_DISABLE;
        for (int i = 1; i < ids.length; i++) {
            ids[i] = baseIds[i - 1];
        }
        return ids;
    }

    /**
     * m_tooltipHeight when a tooltip exists, otherwise 0.
     */
    public int getTooltipHeight() {
        return hasTooltip() ? 0 + m_tooltipHeight : 0;
    }

    protected int getTooltipLayoutHeightMargin() {
        return getTooltipHeight();
    }

    /**
     * Counts calls; once a second has passed it keeps the count and starts a new second.
     */
    public void logFrame() {
        frames++;
        if (System.nanoTime() - startTime >= 1000000000L) {
            lastFrameCount = frames;
            frames = 0;
            startTime = System.nanoTime();
        }
    }

    public int getLastFrameCount() {
        return lastFrameCount;
    }

    /**
     * The edit-only ALL style stores the image as editableBitmap and refreshes the edit view when
     * one is shown; other styles replace the displayed bitmap, set the empty flag, mark it changed
     * and restyle the save button.
     */
    protected void setComponentBitmap(Bitmap bmp, boolean isEmpty) {


        if (getEditType() == EDIT_TYPE_EDITONLY && getCameraType() == CAMERA_STYLE_ALL) {
            Bitmap oldEdit = editableBitmap;
            editableBitmap = null;
            if (bmp != null) {
                editableBitmap = bmp;
            }
            if (isEditableImageView && bmp != null) {
                m_imageEdit.showEditableImageView(editableBitmap);
            }
        } else {
            bitmap = null;
            if (bmp != null) {
                bitmap = bmp;
            }
            isValueEmpty = isEmpty;
            bitmap_changed = true;
            changeSaveBtnBG();
        }
    }

    /**
     * Keeps the button paints in step with the component colours after the base class stores them.
     */
    @Override
    protected void setComponentColor(int backColor, int textColor, int borderColor, boolean flag) {
        super.setComponentColor(backColor, textColor, borderColor, flag);
        drawBtnRectPaint.setColor(getComponentBackGroundColor());
        drawBtnRectPaint.setAlpha(getComponentBackGroundAlpha());
        drawBtnTextPaint.setColor(getComponentTextColor());
    }

    /**
     * Lays out the ID list dialog again when the orientation becomes landscape or portrait.
     */
    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        if (mIDPopupDlg != null && (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                || configuration.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            onDialogChangeOrientation(mIDPopupDlg);
        }
        super.onConfigurationChanged(configuration);
    }

    /**
     * Stores the new size for the popup; a real change while the popup shows closes it and, on a
     * device rotation, sets isRotation so the zoom animation still runs.
     */
    public void            onGingerbreadSizeChanged(int w, int h, int oldw, int oldh) {

        m_w = w;
        m_h = h;
        if ((w != oldw) || (h != oldh)) {
            if (pw != null && pw.isShowing()) {
                closeWindow(false);
                try{
                    isDeviceRotation = getPageView().isDeviceRotation;
                }catch(Throwable e){
                    Log.e("OZViewer","Rotation Error : " + e.getLocalizedMessage(), e);
                }
                if (isDeviceRotation) isRotation = true;
            }
        }
    }

    /**
     * The size handling only runs on API 11 and above.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            onGingerbreadSizeChanged(w, h, oldw, oldh);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected void setComponentTextSize(float scale, float SIZE) {
        m_textSize = Math.abs(scale * SIZE);
    }

    /**
     * Tokens are reversed or not according to the current gravity; setComponentGravity rebuilds
     * them when that changes.
     */
    protected void setComponentText(String text) {
        m_text = text;
        m_text_tokens = getTextToken(text, isReverseTextToken(getComponentGravity()));
    }

    void setHandler(Handler handler, int what) {
        sealHandler = handler;
        sealMessage = what;
    }

    public void setMainFrameLeftTop(int left, int top) {
        m_mainFrameLeft = left;
        m_mainFrameTop = top;
    }

    /**
     * Rebuilds the text tokens only when the new alignment changes whether they are reversed.
     */
    protected void setComponentGravity(int align, boolean isEform, float compWidth, float compHeight){
        boolean isReverseTextToken = isReverseTextToken(getComponentGravity());
        setComponentTextGravity(align);
        boolean isReverseTextToken2 = isReverseTextToken(getComponentGravity());
        if(isReverseTextToken != isReverseTextToken2){
            m_text_tokens = getTextToken(this.m_text, isReverseTextToken2);

        }
        setIsEform(isEform);
        m_sWidth = compWidth;
        m_sHeight = compHeight;
    }

    /**
     * Buttons in the ID list use the base layout. Other buttons are sized from their background:
     * at density 4 or more they are scaled by 1.1, text-less ones from the resource drawable
     * (100×40 becomes 110×44). The four main buttons in the middle position with US language swap
     * width and height.
     */
    @Override
    protected void setOZButtonLayout(OZButton ozButton) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ozButton.setAllCaps(false);
        }

        if (isIDflag) {

            super.setOZButtonLayout(ozButton);
        } else {
            float buttonHeight = ozButton.getBackground().getIntrinsicHeight();
            float buttonWidth = ozButton.getBackground().getIntrinsicWidth();
            if ("".equalsIgnoreCase(ozButton.getText().toString()) || ozButton.getText() == null) {
                if (OZStorage.getDensityDPI() >= 4f) { // resource scale factor
                    Drawable dw = OZStorage.getResourceDrawable(ozButton.getBackground());
                    // image size * zoom(1.1f)
                    buttonWidth = (int)(dw.getIntrinsicWidth() * 1.1f);
                    buttonHeight = (int)(dw.getIntrinsicHeight() * 1.1f);
                }
            } else {
                if (OZStorage.getDensityDPI() >= 4f) { // resource scale factor
                    buttonWidth = buttonWidth * 1.1f;
                    buttonHeight = buttonHeight * 1.1f;
                }
            }

            int action = ozButton.getAction();

            if ((action == OZBTN_ID_CLOSE || action == OZBTN_ID_SHOOT || action == OZBTN_ID_CHOOSE || action == OZBTN_ID_SAVE)
                    && isMiddle() && isLanguage_US()) {
                ozButton.setLayoutParams(new LinearLayout.LayoutParams((int) buttonHeight, (int) buttonWidth));
            }else {
                ozButton.setLayoutParams(new LinearLayout.LayoutParams((int) buttonWidth, (int) buttonHeight));
            }
        }
    }

    public native Bitmap nativeApplyImageFilter(byte[] data, int width, int height);

    /**
     * From the call in mPictureListener: p1–p6 are the rotated picture size and crop x, y, width
     * and height, then rotation, quality, dpi, camera style and component width and height.
     */
    public native void nativeCameraPicture(byte[] data, int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8,
            int p9, int p10, int p11, int p12, boolean isJPEG);

    /**
     * From the calls in onPreviewFrameInternal: p2–p7 are the frame size, crop offsets and bitmap
     * size, then rotation, style, focus state, once-focused flag, forced-shot flag, and 1 for a
     * normal frame or 0 for the forced shot.
     */
    public native void nativeCameraPreview(Bitmap bitmap, byte[] data, int p2, int p3, int p4, int p5, int p6, int p7,
            int p8, int p9, int p10, int p11, int p12, int p13);

    protected native void nativeChoiceID();

    public native void nativeClearInputImage();

    public native void nativeCloseToolbars();

    public native String nativeGetCompJson();

    public native int nativeGetFacingMode();

    public native int nativeGetFlashMode();

    public native int nativeGetForceShutterResult(int width, int height);

    public native int nativeGetHeightBeforeSampling();

    public native int nativeGetImageStyle();

    public native byte[] nativeGetJpgData();

    public native int nativeGetWidthBeforeSampling();

    public native void nativeImageFilterBitmapClear();

    public native boolean nativeIsSealOK();

    public native void nativeOnBeginZoomSignButton();

    public native void nativeOnImageBitmap(Bitmap bitmap);

    public native void nativeOnMoveComponent();

    public native void nativeOnSaveImagePicker(boolean isEmpty);

    public native void nativeOnSelectePaperIds(int index);

    public native void nativeOnSelectedGallery(int width, int height);

    public native String nativeSave(String value);

    public native void nativeSetComponentBounds();

    public native void nativeSetIgnoreDrawing(boolean ignore);

    public native void nativeSetImagePickerFacingMode(int mode);

    public native void nativeSetImagePickerFlashMode(int mode);

    public native void nativeSetJsonObject(String json);

    public native void nativeShowEditMode();

    public native void nativeUpdateValue();

    /**
     * The ALL and ID styles clip the page view to the child bounds when active (removing the clip
     * otherwise); the ID and seal styles also clear preview_close when activated.
     */
    public void setClipping(boolean active){
        if(getCameraType() == CAMERA_STYLE_ALL || getCameraType() == CAMERA_STYLE_ID){
            OZPageView localview = getPageView();
            if(!active || localview == null){
                if (localview != null) {
                    localview.setCompClip(this, null);
                }
                return;
            }
            localview.setCompClip(this, new Rect((int)m_cLeft,(int)m_cTop,(int)m_cRight,(int)m_cBottom));
            if(getCameraType() != CAMERA_STYLE_ID)  return;
        }else if(!active){
            return;
        }

        preview_close = false;
    }

    public void startCameraPreview() {
        startCameraPreview(false);
    }

    /**
     * Clears the capture result. For the seal and ID styles it restarts the frame thread unless
     * keepThread is set, and registers buffers of width × height × 2 bytes (640×480 gives 614400).
     * The ID style keeps its preview bitmap.
     */
    public void startCameraPreview(boolean keepThread) {
        if (mCamera == null) {
            return;
        }
        m_pictureSuccess = false;
        if (getCameraType() == CAMERA_STYLE_CENTER || getCameraType() == CAMERA_STYLE_SEAL || getCameraType() == CAMERA_STYLE_ID) {
            if (!keepThread) {
                if (getCameraType() != CAMERA_STYLE_ID) {
                    if (preview_bitmap != null) {
                        preview_bitmap.recycle();
                    }
                    preview_bitmap = null;
                }
                imagePickerThreadRun();
            }
            mCamera.setPreviewCallbackWithBuffer(this);
            Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
            previewBuffer = new byte[previewSize.width * previewSize.height * 2];
            previewCopiedBuffer = new byte[previewSize.width * previewSize.height * 2];
            mCamera.addCallbackBuffer(previewBuffer);
        }
        if (mPreview != null) {
            mPreview.layoutResizeWithID(true);
        }
        startPreview();
    }

    protected void startPreview() {
        if (mCamera != null) {
            startPreview(mCamera);
        }
    }

    /**
     * Retries startPreview once and sets the startPreview flag even if both attempts fail.
     */
    protected void startPreview(Camera camera) {
        if (camera != null) {
            try {
                camera.startPreview();
            } catch (Throwable e) {
                Log.d("OZViewer", "Camera is start preview error. one more retry :" + e.getLocalizedMessage());
                try {
                    camera.startPreview();
                } catch (Throwable e1) {
                    Log.e("OZViewer", "Camera is start preview error : :" + e.getLocalizedMessage());
                }
            }
            startPreview = true;
        }
    }

    /**
     * Ends an ID capture: stops the preview, clears the guide, restores the layout, beeps only
     * when the forced shot succeeded, and posts the result.
     */
    protected void takeID_Picture(){

        System.out.println("takeID_Picture call!");
        stopPreview();
        IDGuideInit();
        if(mPreview != null){
            mPreview.layoutResizeWithID(false);
        }
        if (isUserShutterClicking) {
            isUserShutterClicking = false;
        }

        if(m_isForceShutterDummyID && m_pictureSuccess && beepManager != null){
            beepManager.playBeepSoundAndVibrate();

        }
        m_isFound = false;
        m_isForceShutterDummyID = false;
        postCameraPicture();
    }

    protected void stopPreview(){
        stopPreview(true);
    }
    /**
     * Passing false stops the camera but leaves startPreview set, which the forced-shot path needs
     * to finish the frame it is handling.
     */
    protected void stopPreview(boolean flag){
        if(flag)startPreview = false;
        if (mCamera != null) mCamera.stopPreview();
    }

    /**
     * Always consumes Tab; it moves to the previous (Shift) or next component only when closing is
     * allowed.
     */
    @Override
    protected boolean OnTabKeyPress(KeyEvent event){
        boolean isShift = event.isShiftPressed();
        if (canCloseAction()) {
            if(mIDPopupDlg != null){
                    mIDPopupDlg.cancel();
            }

            showPrevNextComp(isShift ? getPrevCompId() : getNextCompId(), isShift);
            postInvalidate();
        }
        return true;
    }

    /**
     * Always consumed; cancels an open ID list when closing is allowed.
     */
    @Override
    protected boolean OnESCKeyPress(KeyEvent event){
        if (canCloseAction()) {
            if(mIDPopupDlg != null && mIDPopupDlg.isShowing()){
                if (mIDPopupDlg != null) mIDPopupDlg.cancel();
            }
        }
        return true;
    }

    /**
     * Enter closes the picker unless the ID list is showing.
     */
    @Override
    protected boolean OnEnterKeyPress(KeyEvent event){
        if (mIDPopupDlg == null || !mIDPopupDlg.isShowing()){
            closeAction();
            endIgnoreScrollEvent();
        }
        return true;
    }

    @Override
    protected boolean OnConfirmClick(Object sender){
        switch ((Integer) sender){
            case CONFIRM_MODE_OZIMAGEPICKERWND:
                closeAction();
                endIgnoreScrollEvent();
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * From the picker window, moving on waits while a capture is in progress; from the component
     * itself it always moves.
     */
    @Override
    protected boolean OnNextClick(Object sender){
        switch ((Integer) sender){
            case CONFIRM_MODE_ICIMAGEPICKERWND:
                showPrevNextComp(getNextCompId(), false);
                break;
            case CONFIRM_MODE_OZIMAGEPICKERWND:
                if(!canCloseAction()){
                    break;
                }
                showPrevNextComp(getNextCompId(), false);
                postInvalidate();
                break;
            default:
                break;
        }
        return true;
    }
}
