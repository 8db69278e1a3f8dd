/*
 * Captures handwritten signatures for one form component, keeps the strokes as path text or as a
 * bitmap, draws them inside the component and hands the result to native code through
 * nativeOnImageData. A click runs onClick, which links every pad of the same group to the clicked
 * pad through an ICSignPadWnd$ICSignGroup; showWindow then opens a key-pad popup, dialog, zoom or
 * embedded window by sign mode, and createSignView picks a layout builder by view type. While a
 * group is set, mode and view type are read from its main pad, so every member follows the pad
 * that opened the window. Confirming goes through flushInputControls or clearGroup, which call
 * signPadConfirm on each member; that serializes the path with getImagePathDataInternal or saves
 * the bitmap, and the window controller is then dismissed. Geometry, erasing and temporary strokes
 * are done by native methods, and the path buffers and the OZPathSkia are locked with synchronized
 * before they are read or changed.
 */
package oz.client.shape.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import oz.client.shape.ui.controller.SignPadWndDialogController;
import oz.client.shape.ui.controller.SignPadWndDialogWrapController;
import oz.client.shape.ui.controller.SignPadWndEmbeddedController;
import oz.client.shape.ui.controller.SignPadWndPenThicknessController;
import oz.client.shape.ui.controller.SignPadWndPopupController;
import oz.client.shape.ui.view.OZSignPadEraseGroupVIew;
import oz.client.shape.ui.view.OZSignpadScrollView;
import oz.main.MainFrameView;
import oz.main.OZPageView;
import oz.main.OZStorage;
import oz.resource.OZAndroidResource;
import oz.util.OZButton;
import oz.util.OZPathSkia;
import oz.util.OZTypeface;

/**
 * Each instance is one signature field on a page. Pads that share a group name are linked only
 * while a window is open: mGroup points every member at the same main pad and the same member
 * array.
 */
public class ICSignPadWnd extends OZInputComponent {
    /**
     * Pressure render modes are compared by sign: isSignPressureClearMode tests for a negative
     * value, isSignPressureMode for a positive one and isSignPressureNoneMode for zero.
     * initPaintStyle strokes the path in the zero mode and fills it in the others. The value is
     * written into the serialized header as "rendertype".
     */
    public static final int PRESSURE_NONE = 0;
    public static final int PRESSURE_USE  = 1;
    public static final int PRESSURE_CLEAR= -1;
    /**
     * Only the top bit is set, so it can be combined with the other status flags. Open adds it on
     * the non-scanning path, and isSealScanning returns false while it is present.
     */
    public static final int STATUS_SIGN_IS_NO_SCAN = 0x80000000;

    /**
     * Placement of the zoom-style icon row, consumed by linearLayoutSetting. Values 1 and 2 add
     * the row to the viewer's top or bottom layout; 3 and 4 add it to the sign area's top or
     * bottom layout with vertical padding. init_Type starts with SIGNBOTTOM.
     */
    public static final int SIGNPADICONPOS_VIEWERTOP = 1;
    public static final int SIGNPADICONPOS_VIEWERBOTTOM = 2;
    public static final int SIGNPADICONPOS_SIGNTOP = 3;
    public static final int SIGNPADICONPOS_SIGNBOTTOM = 4;

    /**
     * Placement of the prev/next buttons, consumed by linearLayoutPreNextSetting. Values 5 to 8 go
     * to the same layouts as 1 to 4, and keypad_prevNextBtnLeftPos also uses them to move
     * prev/next to the left end of the toolbar orders returned by leftToolbarButtonsDefaultOrder
     * and rightToolbarButtonsDefaultOrder.
     */
    public static final int SIGNPADPREVNEXTICONPOS_VIEWERTOP = 1;
    public static final int SIGNPADPREVNEXTICONPOS_VIEWERBOTTOM = 2;
    public static final int SIGNPADPREVNEXTICONPOS_SIGNTOP = 3;
    public static final int SIGNPADPREVNEXTICONPOS_SIGNBOTTOM = 4;
    public static final int SIGNPADPREVNEXTICONPOS_VIEWERTOP_LEFT = 5;
    public static final int SIGNPADPREVNEXTICONPOS_VIEWERBOTTOM_LEFT = 6;
    public static final int SIGNPADPREVNEXTICONPOS_SIGNTOP_LEFT = 7;
    public static final int SIGNPADPREVNEXTICONPOS_SIGNBOTTOM_LEFT = 8;

    /**
     * showWindow opens a window for PAD, DIALOG, ZOOM and EMBEDDED; for any other value it returns
     * without showing anything. isSignModePadLike groups PAD, DIALOG and EMBEDDED, and
     * isSignModeKeyPadLike groups PAD and EMBEDDED.
     */
    public static final int SIGNMODE_PAD      =  1;
    public static final int SIGNMODE_DIRECT   =  2;
    public static final int SIGNMODE_ZOOM     =  3;
    public static final int SIGNMODE_DIALOG   =  4;
    public static final int SIGNMODE_EXTERNAL =  5;
    public static final int SIGNMODE_EMBEDDED =  6;

    /**
     * Stored by setSignFormat. realDraw_Path checks only the two BMP values: in key-pad-like modes
     * they force a white fill even when the component background is not fully opaque.
     */
    public static final int SIGN_IMG_PNG1     =   1;
    public static final int SIGN_IMG_PNG8     =   2;
    public static final int SIGN_IMG_BMP1     =  17;
    public static final int SIGN_IMG_BMP8     =  18;

    /**
     * Compared against getSignViewType, which reads the group main while a group is set.
     * FITTOFRAME, FITTOFRAME_AND_KEEPRATIO and FITTOFRAME_VERTICAL_ALIGN form the family tested by
     * isSignModePadLikeFitToFrameLayout; KEEPRATIO_AND_FITTOFRAME has its own builder. With
     * DEFAULT outside zoom mode, createSignView matches no builder and returns null.
     */
    public static final int SIGN_VIEW_TYPE_DEFAULT                     = 0x00;
    public static final int SIGN_VIEW_TYPE_KEEPRATIO                   = 0x01;
    public static final int SIGN_VIEW_TYPE_FITTOFRAME                  = 0x02;
    public static final int SIGN_VIEW_TYPE_SCROLLABLE                  = 0x03;
    public static final int SIGN_VIEW_TYPE_FITTOFRAME_AND_KEEPRATIO    = 0x04;
    public static final int SIGN_VIEW_TYPE_KEEPRATIO_AND_FITTOFRAME    = 0x05;
    public static final int SIGN_VIEW_TYPE_FITTOFRAME_VERTICAL_ALIGN   = 0x06;

    /**
     * OnConfirmClick and OnNextClick act on these four values only; any other Integer passes
     * through their switch untouched and they still return true.
     */
    public static final int CONFIRM_MODE_GROUPSIGNPAD_ZOOM             = 0x02;
    public static final int CONFIRM_MODE_GROUPSIGNPAD_KEYPAD_KEEPRATIO = 0x03;
    public static final int CONFIRM_MODE_SIGNPAD_DEFUALT_STYLE_VIEW    = 0x00;
    public static final int CONFIRM_MODE_SIGNPAD_FITTOFRAME_STYLE_VIEW = 0x01;

    /**
     * Keys passed to getOZButtonFromResouce as candidate custom resource names, with a default
     * asset path given alongside. When no custom resource is applied, button.isResource() is false
     * and the callers fall back to text labels and resized default images.
     */
    public static final String CUSTOM_BG_RES_SIGNPAD_CONFIRMBTN        = "OZSignPadConfirmButton.Resource";
    public static final String CUSTOM_BG_RES_SIGNPAD_CONFIRMBTNR       = "R.drawable.OZSignPadConfirmButton";
    public static final String CUSTOM_BG_RES_SIGNPAD_CONFIRMVBTN       = "OZSignPadConfirmVButton.Resource";
    public static final String CUSTOM_BG_RES_SIGNPAD_CANCELBTN         = "OZSignPadCancelButton.Resource";
    public static final String CUSTOM_BG_RES_SIGNPAD_CANCELVBTN         = "OZSignPadCancelVButton.Resource";
    public static final String CUSTOM_BG_RES_SIGNPAD_INITBTN           = "OZSignPadInitButton.Resource";
    public static final String CUSTOM_BG_RES_SIGNPAD_INITBTNR          = "R.drawable.OZSignPadInitButton";
    public static final String CUSTOM_BG_RES_SIGNPAD_VIEW              = "OZSignPadViewBackground.Resource";
    public static final String CUSTOM_BG_RES_SIGNPAD_NEXTBTN_ENABLE    = "OZSignPadNextButton.Resource";
    public static final String CUSTOM_BG_RES_SIGNPAD_NEXTBTN_DISABLE   = "OZSignPadNextDisableButton.Resource";
    public static final String CUSTOM_BG_RES_SIGNPAD_PREVBTN_ENABLE    = "OZSignPadPrevButton.Resource";
    public static final String CUSTOM_BG_RES_SIGNPAD_PREVBTN_DISABLE   = "OZSignPadPrevDisableButton.Resource";
    public static final String CUSTOM_BG_RES_SIGNPAD_REUSABLEBTN       = "OZSignPadReusableSignButton.Resource";
    public static final String CUSTOM_BG_RES_SIGNPAD_TITLE             = "OZSignPadTitleBackground.Resource";
    /**
     * Read with Boolean.getBoolean, so it is a JVM system property: only a value equal to "true",
     * ignoring case, stacks the fit-to-frame OK and cancel buttons vertically in
     * getGroupSignPadKeyPadFitToFrame.
     */
    public static final String CUSTOM_BTN_FITTOFRAMESTYLE_OKCANCEL_VERTICAL = "OZSignPadFitToFrameOKCancelButton.Vertical";
    /**
     * Read with System.getProperty and parsed by Color.parseColor in the key-pad builders; a
     * missing property or a value that fails to parse leaves the title text black.
     */
    public static final String CUSTOM_COLOR_RES_SIGNPAD_TITLE          = "OZSignPadTitleTextColor.Resource";

    public static final String CUSTOM_BG_RES_SIGNPAD_ERASEBTN_SELECT   = "OZSignPadEraseEnableButton.Resource";
    public static final String CUSTOM_BG_RES_SIGNPAD_ERASEBTN_UNSELECT = "OZSignPadEraseDisableButton.Resource";
    public static final String CUSTOM_BG_RES_SIGNPAD_DRAWBTN_SELECT    = "OZSignPadDrawEnableButton.Resource";
    public static final String CUSTOM_BG_RES_SIGNPAD_DRAWBTN_UNSELECT  = "OZSignPadDrawDisableButton.Resource";

    /**
     * Default asset paths for the fit-to-frame dialog style. The getters choose them only when no
     * seal scan is running and the view is a fit-to-frame layout that is not the keep-ratio
     * scrollable type.
     */
    public static final String BG_DEF_SIGN_DIALOG_OK         = "resource/signpad_dialog_ok.png";
    public static final String BG_DEF_SIGN_DIALOG_CANCEL     = "resource/signpad_dialog_cancel.png";
    public static final String BG_DEF_SIGN_DIALOG_INIT       = "resource/signpad_dialog_reset.png";
    public static final String BG_DEF_SIGN_DIALOG_OK_SHORT   = "resource/signpad_dialog_ok_short.png";
    public static final String BG_DEF_SIGN_DIALOG_NEXT       = "resource/signpad_dialog_next.png";
    public static final String BG_DEF_SIGN_DIALOG_NEXTD      = "resource/signpad_dialog_nextd.png";
    public static final String BG_DEF_SIGN_DIALOG_PREV       = "resource/signpad_dialog_prev.png";
    public static final String BG_DEF_SIGN_DIALOG_PREVD      = "resource/signpad_dialog_prevd.png";
    public static final String BG_DEF_SIGN_DIALOG_REUSABLE   = "resource/signpad_dialog_reusable.png";
    public static final String BG_DEF_SIGN_KEEPRATIO_REUSABLE= "resource/default_btn_reusable@2x.png";

    /**
     * The ZOOM erase images are the same two files as the ZOOM draw images, so in zoom mode the
     * erase and draw buttons differ only by the text label that getEraseButton and getDrawButton
     * set when no custom resource is applied.
     */
    public static final String BG_DEF_SIGN_ERASE_SELECT =   "resource/sign_btn_erase_select@2x.png";
    public static final String BG_DEF_SIGN_ERASE_UNSELECT = "resource/sign_btn_erase_unselect@2x.png";
    public static final String BG_DEF_SIGN_ERASE_SELECT_ZOOM =   "resource/sign_btn_zoom_select@2x.png";
    public static final String BG_DEF_SIGN_ERASE_UNSELECT_ZOOM = "resource/sign_btn_zoom_unselect@2x.png";
    public static final String BG_DEF_SIGN_ERASE_SELECT_FITTOFRAME =   "resource/sign_btn_erase_select_fittoframe.png";
    public static final String BG_DEF_SIGN_ERASE_UNSELECT_FITTOFRAME = "resource/sign_btn_erase_unselect_fittoframe.png";

    public static final String BG_DEF_SIGN_DRAW_SELECT =   "resource/sign_btn_draw_select@2x.png";
    public static final String BG_DEF_SIGN_DRAW_UNSELECT = "resource/sign_btn_draw_unselect@2x.png";
    public static final String BG_DEF_SIGN_DRAW_SELECT_ZOOM =   "resource/sign_btn_zoom_select@2x.png";
    public static final String BG_DEF_SIGN_DRAW_UNSELECT_ZOOM = "resource/sign_btn_zoom_unselect@2x.png";
    public static final String BG_DEF_SIGN_DRAW_SELECT_FITTOFRAME =   "resource/sign_btn_draw_select_fittoframe.png";
    public static final String BG_DEF_SIGN_DRAW_UNSELECT_FITTOFRAME = "resource/sign_btn_draw_unselect_fittoframe.png";

    /**
     * Resource keys for the labels on the zoom-mode erase and draw buttons; other modes show image
     * buttons without text.
     */
    public static final String TEXT_RES_ERASE_BTN = "sign.pad.erase";
    public static final String TEXT_RES_DRAW_BTN = "sign.pad.draw";
    /**
     * Label colours for the zoom-mode draw and erase buttons: the first for the selected state,
     * black for the unselected state.
     */
    public static final int    TEXT_RES_DRAW_BTN_ZOOM_SELECT_COLOR = Color.rgb(244, 115, 3);
    public static final int    TEXT_RES_DRAW_BTN_ZOOM_UNSELECT_COLOR = Color.BLACK;

    /**
     * Chooses how realDraw renders the stored signature: BITMAP draws the bitmap field scaled to
     * fit, PATH draws the last prepared ICSignPadWnd$RealDrawPath. init_Type selects PATH.
     */
    public final static int SIGNDRAW_BITMAP = 0x01;
    public final static int SIGNDRAW_PATH = 0x02;

    /**
     * Written into the serialized path header by getImagePathDataInternal, followed by a space,
     * whenever it is greater than zero; setComponentPath replaces it with the length received with
     * the path.
     */
    public static final int SIGN_POINT_EXTBYTES_LENGTH_DEFAULT = 68;

    /**
     * View ids used to find the sign area and its scroll view again through findViewById. Both
     * setGroupSignPadScrollable's OZSignView and getGroupSignPadKeyPadKeepRatio's RelativeLayout
     * take the first id, so getKeyPadGroupView and getScrollableSignView must check the type of
     * what they find.
     */
    private static final int OZ_SIGNPAD_LAYOUT_KEYPAD_SIGNAREA = 110000;
    private static final int OZ_SIGNPAD_LAYOUT_KEYPAD_SIGNAREA_SCROLL = 111000;

    /**
     * lastCommitTime and commitInterval are plain holders set through their setters; when
     * commitInterval is above zero, the init-button handlers save an empty value immediately
     * instead of waiting for confirm.
     */
    private long lastCommitTime;
    boolean isClickedComfirm = false;

    /**
     * Set by showKeyBoard; cleared by closeWindow, flushInputControls, showPrevNextComp and
     * signPadConfirm. closeInputComponentDialogInternal closes the keyboard only while it is true.
     */
    public boolean mShownKeyboard = false;
    /**
     * Current path text. getImagePathDataInternal appends it verbatim after the header, and
     * clearSignPathData empties it under its own lock.
     */
    private StringBuffer m_path_buffer;
    /**
     * Path text used instead of the current buffer when the component is empty;
     * getUpdateImagePathData and getLastImagePathData read it.
     */
    private StringBuffer m_path_last_buffer;
    /**
     * True while this pad's window content is up. onClick and the layout builders set it on every
     * group member; closeWindow, closeInputComponentDialogInternal, removeFromParent and the zoom
     * popup's dismiss listener clear it. realDraw_Path and drawButton read it to choose a white or
     * blank background.
     */
    public boolean isShow;


    /**
     * Set by changed() and cleared by notChanged(). signPadConfirm writes the signature back only
     * when it is set or reusable data is in use, and requestUpdateRealDrawPath sends null path
     * data when neither holds.
     */
    private boolean isChanged;
    private int m_signPressureMode;
    /**
     * Read through getSignModeType, which returns the group main's value while a group is set, so
     * a member's own value matters only when it is not grouped.
     */
    private int m_signModeType;
    private int m_signDrawMode;
    private int m_signViewType;
    /**
     * Only init_Type assigns this private field, setting it to KEEPRATIO;
     * isSignModePadLikeScrollable_Type_KeepRatio compares against it.
     */
    private int m_signViewTypeScrollable_Type;
    /**
     * Sign-pad type of the previous and next component, -1 when none. showPrevNextComp treats a
     * value above -1 as a sign-pad neighbour and then leaves the keyboard open.
     */
    private int m_prevCompSignpadType;
    private int m_nextCompSignpadType;
    /**
     * Signature bitmap used in SIGNDRAW_BITMAP mode. clearBitmap(true) recycles it before it is
     * replaced, so it must not be drawn or shared after setComponentBitmap or setComponentPath
     * runs.
     */
    private Bitmap bitmap;
    private String m_groupName;
    private int m_pageIndex;
    private float m_pageViewHeight;
    /**
     * Original component size from setComponentSize. Their ratio is the default ratio in the path
     * header and sets the signing area width in setGroupSignPadScrollable; for example 400 by 100
     * gives 4.0.
     */
    private float m_sWidth;
    private float m_sHeight;
    /**
     * Filled by getGroupSignPadKeyPadKeepRatioAndFitToFrame with one OZSignView per laid-out pad
     * so they can share a minimum text size afterwards.
     */
    ArrayList viewList;
    /**
     * Union of the group members' component bounds in zoom layout, or the rectangle given to
     * setGroupPadRect. The keep-ratio builder reads each child's copy through getGroupRect to size
     * its sub view.
     */
    private RectF mGroupRect;
    /**
     * -1 means no height is known yet. In PAD mode onClick sets it to the soft keyboard height;
     * showWindowEmbedded computes it from the frame; showWindowKeyPad treats a negative value as
     * missing and gives up.
     */
    float m_pad_height;
    float m_buttonLayerWidth;
    int m_SignPadIconPos;
    /**
     * Set by setColorWhite to the inverse of its argument; drawButton then fills white and
     * drawButtonText writes white text, hiding the field text while a window is open.
     */
    private boolean isDefaultColorWhite;
    /**
     * Raised when the sign area would have no height, either because m_pad_height is negative or
     * because a builder's computed height is zero or less; showWindowKeyPad checks it right after
     * createSignView and then lowers it.
     */
    private boolean flag_signFrameHeight_zero;
    /**
     * Set by bitmapClear(). realDraw_Bitmap then draws the plain background, and signPadConfirm
     * recycles the bitmap and saves an empty value. setComponentBitmap and setComponentPath reset
     * it.
     */
    private boolean isBitmapClear;
    /**
     * Changed by the erase group listener; isEraseMode on a group member returns the main pad's
     * value instead of this one.
     */
    private boolean mEraseMode;
    private ICSignPadWndCustom icSignPadWndCustom;
    /**
     * One of the popup, dialog wrap or embedded controllers, or null when no window is open.
     * isDialogShowing guards showWindow against opening a second window, and clearGroup dismisses
     * and nulls it.
     */
    SignPadWndDialogController mDialogController;
    /**
     * Assigned for every member in onClick and cleared per member in clearGroup. While set,
     * getSignGroup returns the cached member array and getSignModeType, getSignViewType and
     * isEraseMode delegate to its main pad.
     */
    private ICSignPadWnd$ICSignGroup mGroup;
    ICSignPadWnd$ICSignPadHandler mHandler;
    /**
     * Set by OnConfirmClick so that callEFormCustomEventDone forwards the done event once, after a
     * confirm, and then lowers it.
     */
    private boolean mIsConfirmClick;
    /**
     * In zoom mode clearGroup stores whether flushing was off before it forces flushing off and
     * closes the window.
     */
    boolean isFlushAnimation;
    /**
     * Guide information from setComponentPath, written into the header as "frameinfo" only when
     * non-empty.
     */
    private String m_frameInfo;
    private int m_borderColor;
    private String m_userName;
    private String m_userID;
    private int m_format;
    /**
     * Extra byte count per point, written in front of the path text when above zero; see
     * SIGN_POINT_EXTBYTES_LENGTH_DEFAULT.
     */
    private int m_pointExtBytesLength;
    private int commitInterval;
    int m_prevNextIconPosition;
    /**
     * Ratio received with the path. For an unchanged fit-to-frame signature it is written back
     * unchanged, because recomputing from the pad rect could differ from the ratio the path was
     * stored with.
     */
    private float m_pathRatio;
    /**
     * setComponentTextScale replaces any value of zero or less with 1.
     */
    private float m_textScale;

    /**
     * Zoom and scroll target for animation. animation(true) animates from the current view to
     * these values and then stores the current view here, so the next animation(false) returns to
     * where zooming started.
     */
    private float m_toZoomScale;
    private float m_toX;
    private float m_toY;

    /**
     * Marks the pad that opened the group window. onClick sets it on the clicked pad and clears it
     * on the others; selectSignPad clears it on the others again.
     */
    private boolean showThis;

    /**
     * Opaque ARGB pen colour converted from the incoming value by setSignPenColor; m_paint gets
     * the same value.
     */
    int m_signPenColor;
    private String m_text;
    /**
     * Text split by getTextToken, reversed or not depending on the gravity; setComponentGravity
     * rebuilds it only when the reversal changes.
     */
    private String[] m_text_tokens;
    /**
     * Both are refreshed on every realDraw from the canvas typeface and the scaled text size, so
     * drawButtonText uses what the last draw computed.
     */
    private OZTypeface m_typeface;
    private float m_textSize;
    /**
     * Pen thickness slots: setComponentPenWidth stores index 0 as the minimum, 1 as the maximum
     * and 2 as the meta value; getImagePathDataInternal writes the thickness only when it is not
     * the default.
     */
    private SignPadWndPenThicknessController mThick;

    /**
     * 레아어웃 정보
     */
    private int m_tooltipHeight;
    /**
     * Set after layout in setTooltipTextLayout as the measured text width plus 8 padding units.
     */
    int _tooltipWidth;

    /**
     * Targets for linearLayoutSetting, linearLayoutPreNextSetting and setTooltipTextLayout; the
     * layouts must be assigned before those methods add views to them.
     */
    LinearLayout OZTooltipTextLayout;
    LinearLayout OZTooltipTextLayout_Top;
    TextView _tooltipTextView;
    LinearLayout linearLayoutSignBottom;
    LinearLayout linearLayoutSignTop;
    LinearLayout linearLayoutViewerBottom;
    LinearLayout linearLayoutViewerTop;
    /**
     * Pen paint: anti-aliased, dithered, stroked with round joins and caps. init_Paint sets it
     * black and setSignPenColor replaces the colour.
     */
    Paint m_paint;
    /**
     * Bitmap paint with filtering and dithering so the signature bitmap scales smoothly in
     * realDraw_Bitmap.
     */
    private Paint realDraw_paint1;

    /**
     * setComponentPath swaps in a new instance when a different back-buffer arrives; readers lock
     * the instance with synchronized before using it.
     */
    private OZPathSkia            m_path;         //실제 서명을 받는곳!!!!!!!
    /**
     * Stored only in key-pad-like modes through setSignView; requestUpdateRealDrawPath asks it
     * whether the path is ready before building fit-to-frame drawing data.
     */
    OZSignView mSignView;
    /**
     * Clipped component rectangle, created lazily in realDraw together with mRealDraw_DstRect and
     * mRealDraw_SrcRect, and reused by every draw.
     */
    private RectF mTempRectF;
    /**
     * Created once, with a log line, and returned whenever native code gives no rectangle, so
     * callers never receive null.
     */
    private RectF mDummySignPadRect;
    private RectF mDummyRealSignRect;

    /**
     * Prepared drawing of the serialized path. realDraw_Path draws it translated and scaled to the
     * component, and requestClearRealDrawPath invalidates it.
     */
    ICSignPadWnd$RealDrawPath _realDraw_Path_Last;

    /**
     * Sets up defaults, mode and view type, paints, then path buffers and the handler, in that
     * order.
     */
    public ICSignPadWnd(Context context) {
        super(context, 57);
        init();
    }

    /**
     * Only dialog and zoom modes suppress invalidation while switching to a neighbouring
     * component; the other modes leave rendering alone.
     */
    private void OnShowPrevNextClickStopRender(boolean isNotPreInvalidate) {
        if (isSignModeDialog() || isSignModeZoom())
            setNotInvalidate(isNotPreInvalidate);
    }

    /**
     * Zoom-mode buttons. getGroupSignPadZoom attaches the listeners, and in zoom mode
     * OnDelKeyPress and OnEnterKeyPress click the init and confirm buttons.
     */
    OZButton OZSignPadInitButton;
    OZButton OZSignPadConfirmButton;
    OZButton OZSignPadPrevButton;
    OZButton OZSignPadNextButton;

    private static final int DIFF = 100;

    /**
     * Retries opening 50 ms later on the view's message queue, after Open has removed the
     * keyboard: the status is reset to none first so onClick starts from a clean state.
     */
    final void OpenReTry(final int i) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setStatus(STATUS_NONE);
                onClick();
            }
        }, 50l);
    }

    /**
     * Recycles only when isDelete is true; RemoveBitmap passes false, which leaves the bitmap
     * alive, and then drops the reference itself.
     */
    private void clearBitmap(boolean isDelete) {
        if (!isDelete || bitmap == null) return;
        bitmap.recycle();
        bitmap = null;
    }

    /**
     * Does nothing without an open controller. Only the group's main pad confirms and detaches
     * every member; the others just dismiss their own controller.
     */
    final void clearGroup() {
        if (getDialogController() != null) {
            if (mGroup != null && mGroup.main == this) {
                // Each member writes its value back before its group link is removed. Clearing
                // this pad's own mGroup here also means the later closeWindow in zoom mode does
                // not call clearGroup again.
                for (ICSignPadWnd icSignPad : getSignGroup()) {
                    icSignPad.signPadConfirm();
                    icSignPad.mGroup = null;
                }
                // The keyboard stays when it is already gone or when the window closes because of
                // a prev/next or set-focus transition.
                if (isSignModePad()) {
                    if (isShow() && !isStatus(new int[]{STATUS_CALL_PREVNEXT, STATUS_CALL_SETFOCUS}))
                        closeKeyBoard();
                } else if (isSignModeZoom()) {
                    // Records whether flushing was off, forces it off, marks the confirm as done
                    // and closes the zoom window.
                    isFlushAnimation = !IsFlushInputControls();
                    setFlushInputControls(false);
                    isClickedComfirm = true;
                    closeWindow();
                } else if (isSignModeDialog()) {
                } else if (isSignModeEmbedded()) {
                }
            }
            // Dismissed after every member has confirmed, then dropped so isDialogShowing returns
            // false and showWindow can open again.
            if (mDialogController != null) {
                getDialogController().dismiss();
                mDialogController = null;
            }
        }
    }

    /**
     * Builds the window content for the current view type. The keep-ratio and scrollable builders
     * run only for a positive height; with a height of zero or less in those types no branch
     * matches and null comes back, which showWindowKeyPad handles.
     */
    private ViewGroup createSignView(int width, int height) {
        if ((isSignModePadLikeKeepRatio() || isSignModePadLikeScrollable()) && height > 0) {
            boolean viewType = isSignModePadLikeScrollable();
            // A scrollable pad inside a group of more than one is switched to keep-ratio for good,
            // because setSignPadType changes the stored view type, not just this layout.
            if (isSignModePadLikeScrollable() && getSignGroup().length != 1) {
                setSignPadType(m_signModeType, SIGN_VIEW_TYPE_KEEPRATIO);
                viewType = false;
            }
            if (!viewType)
                return getGroupSignPadKeyPadKeepRatio(width, height, viewType);

            if (viewType)
                return getGroupSignPadKeyPadScrollable(width, height, SIGN_VIEW_TYPE_KEEPRATIO);
        } else if (isSignModePadLikeFitToFrameLayout()) {
            return getGroupSignPadKeyPadFitToFrame(width, height);
        } else if (isSignModeZoom()) {
            return getGroupSignPadZoom();
        } else if (isSignModePadLikeKeepRatioAndFitToFrame()) {
            return getGroupSignPadKeyPadKeepRatioAndFitToFrame(width, height);
        }
        return null;
    }

    /**
     * 컴포넌트의 백그라운드 버튼
     */

    private void drawButton(Canvas canvas, RectF rectF) {
        // In keep-background mode the fill was already painted by realDraw, so only the colour is
        // prepared here; otherwise the rectangle is filled.
        if (isSignPadKeepBackgroundColor()) {
            if (getComponentBackGroundAlpha() == 255 && !isSignModeZoom())
                realDraw_paint.setColor(getComponentBackGroundColor() | (getComponentBackGroundAlpha() << 24));
        } else {
            // White while a key-pad-like window is open or after setColorWhite, otherwise the
            // component colour; setAlpha afterwards replaces whatever alpha the colour carried.
            if (isDefaultColorWhite || isSignModeKeyPadLike() && isShow) {
                realDraw_paint.setColor(Color.WHITE);
            } else {
                realDraw_paint.setColor(getComponentBackGroundColor());
            }
            realDraw_paint.setAlpha(getComponentBackGroundAlpha());
            realDraw_paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rectF, realDraw_paint);
        }
        // The field text is drawn on the button only when input rendering is on, text is kept
        // after signing, the background is not kept and it is fully opaque.
        if (isInputRender() && isKeepTextAfterSign() && !isSignPadKeepBackgroundColor() && getComponentBackGroundAlpha() == 255) {
            drawButtonText(canvas, rectF);
        }
    }

    /**
     * One third of the longer screen side; a 1080 by 1920 screen gives 640 pixels, used as the
     * dialog-mode pad height.
     */
    private int getDefaultPadSize() {
        Point screenSize = OZStorage.getScreenSize(getContext());
        return Math.max(screenSize.x, screenSize.y) / 3;
    }

    private View getDrawButton(int isSignModeZoom, int ViewTypeFitTFrame, boolean select) {
        return getDrawButton(isSignModeZoom, ViewTypeFitTFrame, select, false);
    }

    /**
     * Zoom mode uses the shared zoom images plus a text label; the fit-to-frame family uses its
     * own images and is then shrunk by setDialogIconSize unless a custom resource was applied;
     * other types keep the default images and size.
     */
    private View getDrawButton(int isSignModeZoom, int ViewTypeFitTFrame, boolean select, boolean smallDevice) {
        int style = 0;
        String path = select ? BG_DEF_SIGN_DRAW_SELECT : BG_DEF_SIGN_DRAW_UNSELECT;
        String resource = null;
        String customResourceName = select ? CUSTOM_BG_RES_SIGNPAD_DRAWBTN_SELECT : CUSTOM_BG_RES_SIGNPAD_DRAWBTN_UNSELECT;
        if (isSignModeZoom == SIGNMODE_ZOOM) {
            path = select ? BG_DEF_SIGN_DRAW_SELECT_ZOOM : BG_DEF_SIGN_DRAW_UNSELECT_ZOOM;
            resource = TEXT_RES_DRAW_BTN;
        } else if (ViewTypeFitTFrame == SIGN_VIEW_TYPE_FITTOFRAME || ViewTypeFitTFrame == SIGN_VIEW_TYPE_FITTOFRAME_AND_KEEPRATIO || ViewTypeFitTFrame == SIGN_VIEW_TYPE_FITTOFRAME_VERTICAL_ALIGN) {
            path = select ? BG_DEF_SIGN_DRAW_SELECT_FITTOFRAME : BG_DEF_SIGN_DRAW_UNSELECT_FITTOFRAME;
            style = 1;
        }

        OZButton button = getOZButtonFromResouce(new String[]{customResourceName}, path, resource, true);
        // Text and colour are set only when no custom resource was loaded and a label key exists,
        // that is only in zoom mode.
        if (!button.isResource() && resource != null) {
            button.setText(OZAndroidResource.getResource(resource));
            button.setTextColor(select ? TEXT_RES_DRAW_BTN_ZOOM_SELECT_COLOR : TEXT_RES_DRAW_BTN_ZOOM_UNSELECT_COLOR);
            button.setTextSize(getOZInputComponentButtonTextSize());
        }
        setOZButtonCommonInit(button);
        if (style != 0) setDialogIconSize(button, smallDevice, true);
        return button;
    }

    /**
     * Same selection as getDrawButton with the erase images and label; select picks the pressed or
     * released state.
     */
    private View getEraseButton(final int isSignModeZoom, final int ViewTypeFitTFrame, final boolean select, final boolean smallDevice) {
        int style = 0;
        String path = select ? BG_DEF_SIGN_ERASE_SELECT : BG_DEF_SIGN_ERASE_UNSELECT;
        String resource = null;
        String customResourceName = select ? CUSTOM_BG_RES_SIGNPAD_ERASEBTN_SELECT : CUSTOM_BG_RES_SIGNPAD_ERASEBTN_UNSELECT;
        if (isSignModeZoom == SIGNMODE_ZOOM) {
            path = select ? BG_DEF_SIGN_ERASE_SELECT_ZOOM : BG_DEF_SIGN_ERASE_UNSELECT_ZOOM;
            resource = TEXT_RES_ERASE_BTN;
        } else if (ViewTypeFitTFrame == SIGN_VIEW_TYPE_FITTOFRAME || ViewTypeFitTFrame == SIGN_VIEW_TYPE_FITTOFRAME_AND_KEEPRATIO || ViewTypeFitTFrame == SIGN_VIEW_TYPE_FITTOFRAME_VERTICAL_ALIGN) {
            path = select ? BG_DEF_SIGN_ERASE_SELECT_FITTOFRAME : BG_DEF_SIGN_ERASE_UNSELECT_FITTOFRAME;
            style = 1;
        }
        OZButton button = getOZButtonFromResouce(new String[]{customResourceName}, path, resource, true);
        if (!button.isResource() && resource != null) {
            button.setText(OZAndroidResource.getResource(resource));
            button.setTextColor(select ? TEXT_RES_DRAW_BTN_ZOOM_SELECT_COLOR : TEXT_RES_DRAW_BTN_ZOOM_UNSELECT_COLOR);
            button.setTextSize(getOZInputComponentButtonTextSize());
        }
        setOZButtonCommonInit(button);
        if (style != 0)
            setDialogIconSize(button, smallDevice, true);

        return button;
    }

    /**
     * Serializes a path buffer into "data:image/ozvp;#100:" followed by the UTF-8 byte length of a
     * JSON header, a colon, the JSON, the ratio with four decimals and a colon, the optional extra
     * byte count with a space, and the path text. An empty buffer gives an empty string.
     */
    private String getImagePathDataInternal(StringBuffer buffer, float ratio) {
        StringBuffer pathbuf = new StringBuffer();
        if (buffer.length() == 0) return "";

        pathbuf.append("data:image/ozvp;");
        try {
            JSONObject json = new JSONObject();
            // The length written after "#100:" counts bytes of the JSON string, so readers can
            // skip it. For {"rendertype":0,"keepratio":true} it is 33, giving "#100:33:{...}". If
            // a JSONException occurs, only "#100:" is kept before the ratio.
            pathbuf.append("#100:");
            json.put("rendertype", m_signPressureMode);
            if (isKeepRatioSign()) json.put("keepratio", true);
            if (!getSignPenThick().isDefault())
                json.put("penthickness", getSignPenThick().getThickness());
            if (m_frameInfo != null && !m_frameInfo.isEmpty()) json.put("frameinfo", m_frameInfo);
            String usn = nativeGetUserName();
            if (usn != null && !usn.isEmpty()) json.put("user_name", usn);
            String usi = nativeGetUserID();
            if (usi != null && !usi.isEmpty()) json.put("user_id", usi);

            // A coordinate of exactly 0 is treated as absent and left out of the header.
            double lat = nativeGetLocationLatitude();
            if (lat != 0) json.put("location_latitude", lat);
            double lon = nativeGetLocationLongitude();
            if (lon != 0) json.put("location_longitude", lon);
            if (isUseReusableData()) json.put("reusedsign", true);
            String jsonstr = json.toString();
            pathbuf.append(jsonstr.getBytes().length);
            pathbuf.append(":");
            pathbuf.append(jsonstr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A non-zero ratio argument is used as given. For zero, an unchanged fit-to-frame
        // signature keeps m_pathRatio, a changed one uses the native pad rect's width over height,
        // and other cases use m_sWidth over m_sHeight when both are positive; a 300 by 100
        // component writes "3.0000:".
        float nowRatio = ratio;
        if (nowRatio == 0) {
            if (!isEmptyComponent() && isSignModePadLikeFitToFrame()) {
                if (!isChanged) {
                    nowRatio = m_pathRatio; //not change path
                } else {
                    RectF signRect = nativeGetSignPadRect();
                    if (signRect != null && !signRect.isEmpty())
                        nowRatio = signRect.width() / signRect.height();
                }
            } else {
                if (m_sWidth > 0 && m_sHeight > 0) nowRatio = m_sWidth / m_sHeight;
            }
        }
        if (nowRatio < 0) nowRatio = 0;
        // Locale.ENGLISH keeps the decimal point a dot whatever the device locale, so the header
        // can be parsed the same way everywhere.
        pathbuf.append(String.format(Locale.ENGLISH, "%.4f:", nowRatio));

        if (m_pointExtBytesLength > 0) {
            pathbuf.append(String.format(Locale.ENGLISH, "%d", m_pointExtBytesLength));
            pathbuf.append(' ');
        }
        pathbuf.append(buffer);
        return pathbuf.toString();
    }


    /**
     * Same serialization applied to the last-data buffer, which empty components use.
     */
    private String getLastImagePathData(float ratio) {
        return getImagePathDataInternal(getSignPathLastData(), ratio);
    }

    /**
     * The dialog-style reusable image is used only for fit-to-frame layouts that are not the
     * keep-ratio scrollable type; others use the keep-ratio image.
     */
    private OZButton getReusableButton()
    {
        String reBtnPath = BG_DEF_SIGN_KEEPRATIO_REUSABLE;
        if (isSignModePadLikeFitToFrameLayout() && !isSignModePadLikeScrollable_Type_KeepRatio())
            reBtnPath = BG_DEF_SIGN_DIALOG_REUSABLE;
        OZButton btn = getOZButtonFromResouce(getReusableButtonCustomBGResourceId(),
                reBtnPath, null, true);
        setOZButtonCommonInit(btn);
        return btn;
    }

    private String[] getReusableButtonCustomBGResourceId()
    {
        return new String[]{CUSTOM_BG_RES_SIGNPAD_REUSABLEBTN};
    }

    /**
     * Space the zoom-mode icon row needs, stored in OZStorage.m_SignPadiconMargin by onClick and
     * read by getIconMargin and getIconWidthMargin. Intrinsic sizes are scaled by the density when
     * it is 1.5 or less, otherwise by 1.
     */
    private Point getSignPadIconMargin(Context context) {
        OZButton btnInit = getInitButton_signpadZoom();
        OZButton btnComplete = getCompleteButton_signpadZoom();

        // A missing intrinsic height, reported as zero or less, falls back to 40 padding units.
        // Example: a 60-pixel button at density 1.0 gives 60 plus 30 padding units.
        int buttonHeight = Math.max(btnComplete.getBackground().getIntrinsicHeight(), btnInit.getBackground().getIntrinsicHeight());
        if (buttonHeight <= 0) {
            buttonHeight = OZStorage.getPaddingInt(40f);
        }

        // height :: IconMargin
        float mScaleDPI = (OZStorage.getDensityDPI() <= 1.5f) ? OZStorage.getDensityDPI() : 1;
        int height = (int) (((float) buttonHeight) * mScaleDPI) + OZStorage.getPaddingInt(30f);

        // width :: IconMargin
        int width = (int) (btnComplete.getBackground().getIntrinsicWidth() * mScaleDPI + btnInit.getBackground().getIntrinsicWidth() * mScaleDPI) + OZStorage.padding_20;
        // With the erase group shown, the row grows by its measured width plus padding_10, and its
        // height plus padding_10 wins if taller.
        if (isShowEraseButton()) {
            View viewEraseGroup = getEraseGroup();
            viewEraseGroup.measure(0, 0);
            width += viewEraseGroup.getMeasuredWidth() + OZStorage.padding_10;
            height = Math.max(height, viewEraseGroup.getMeasuredHeight() + OZStorage.padding_10);
        }

        return new Point(width, height);
    }

    /**
     * Space for the prev/next buttons, or 0 by 0 when they are hidden; the height is the scaled
     * button height plus two padding_5 steps and the width is both widths plus padding_20.
     */
    private Point getSignPadPrevNextIconMargin(Context context) {
        int buttonWidth = 0;
        int buttonHeight = 0;

        if (isShowPrevNextBtn()) {
            OZButton prevButton = getPrevButton();
            OZButton nextButton = getNextButton();

            buttonHeight = Math.max(prevButton.getBackground().getIntrinsicHeight(), nextButton.getBackground().getIntrinsicHeight());
            if (buttonHeight <= 0) {
                buttonHeight = OZStorage.getPaddingInt(40f);
            }

            float mScaleDPI = (OZStorage.getDensityDPI() <= 1.5f) ? OZStorage.getDensityDPI() : 1;

            // height :: IconMargin
            buttonHeight = (int) (((float) buttonHeight) * mScaleDPI) + OZStorage.padding_5;
            buttonHeight = buttonHeight + OZStorage.padding_5;

            // width :: IconMargin
            buttonWidth = (int) (prevButton.getBackground().getIntrinsicWidth() * mScaleDPI + nextButton.getBackground().getIntrinsicWidth() * mScaleDPI);
            buttonWidth = buttonWidth + OZStorage.padding_20;
        }

        return new Point(buttonWidth, buttonHeight);
    }

    /**
     * Empty components serialize the last-data buffer, others the current one.
     */
    private String getUpdateImagePathData(float ratio) {
        if (isEmptyComponent()) return getLastImagePathData(ratio);
        else return getImagePathData(ratio);
    }

    private void init() {
        init_Default();
        init_Type();
        init_Paint();
        init_ETC();
    }

    /**
     * notChanged clears the change flag; -1 for m_pad_height and for both neighbour types means
     * unknown.
     */
    private void init_Default() {
        setSignBytesLengthDefault();
        setLastCommitTime(0);
        setCommitInterval(0);
        isBitmapClear = false;
        notChanged();
        m_tooltipHeight = OZStorage.getPaddingInt(35f);
        _tooltipWidth = 0;
        m_pad_height = -1;
        m_borderColor = 0;
        m_prevCompSignpadType = -1;
        m_nextCompSignpadType = -1;

        mThick = new SignPadWndPenThicknessController();
        isShow = false;
        flag_signFrameHeight_zero = false;

        m_borderColor = 0;
        isFlushAnimation = false;
        mEraseMode = false;
        setComponentTextScale(1.0f);
    }

    /**
     * Defaults: no pressure, key-pad mode, path drawing, keep-ratio view and the icon row below
     * the sign area.
     */
    private void init_Type() {
        m_signPressureMode = PRESSURE_NONE;
        m_signModeType = SIGNMODE_PAD;
        m_signDrawMode = SIGNDRAW_PATH;
        m_signViewType = SIGN_VIEW_TYPE_KEEPRATIO;
        m_signViewTypeScrollable_Type = SIGN_VIEW_TYPE_KEEPRATIO;
        m_SignPadIconPos = SIGNPADICONPOS_SIGNBOTTOM;
    }

    /**
     * m_paint draws strokes, realDraw_paint fills backgrounds and text, realDraw_paint1 draws
     * bitmaps.
     */
    private void init_Paint() {
        m_paint = createPaintGraphicType();
        m_paint.setAntiAlias(true);
        m_paint.setDither(true);
        m_paint.setColor(0xFF000000);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeJoin(Paint.Join.ROUND);
        m_paint.setStrokeCap(Paint.Cap.ROUND);

        realDraw_paint = createPaintGraphicType();
        realDraw_paint.setAntiAlias(true);

        realDraw_paint1 = createPaintGraphicType();
        realDraw_paint1.setAntiAlias(true);
        realDraw_paint1.setFilterBitmap(true);
        realDraw_paint1.setDither(true);
    }
    /**
     * The handler keeps a reference to this pad; several methods check it for null before posting.
     */
    private void init_ETC() {
        m_path_buffer = new StringBuffer();
        m_path_last_buffer = new StringBuffer();
        mHandler = new ICSignPadWnd$ICSignPadHandler(this);
        m_path =  new OZPathSkia();
        mGroupRect = new RectF();
    }

    /**
     * True only while a controller exists and reports itself shown.
     */
    final boolean isDialogShowing() {
        return getDialogController() != null && getDialogController().isShowing();
    }

    /**
     * True for the four left variants only; the toolbar order methods use it to move prev/next to
     * the left end.
     */
    private boolean keypad_prevNextBtnLeftPos() {
        return m_prevNextIconPosition == SIGNPADPREVNEXTICONPOS_VIEWERTOP_LEFT ||
                m_prevNextIconPosition == SIGNPADPREVNEXTICONPOS_VIEWERBOTTOM_LEFT
                || m_prevNextIconPosition == SIGNPADPREVNEXTICONPOS_SIGNTOP_LEFT
                || m_prevNextIconPosition == SIGNPADPREVNEXTICONPOS_SIGNBOTTOM_LEFT;
    }

    /**
     * Native bridge. The Java side passes coordinates, path strings, Path objects and canvases;
     * the meaning of each result is defined by the native side.
     */
    private native void nativeCallUserActionCommand(String str);

    private native void nativeClearBitmap();

    private native void nativeCloseTableView();

    private native void nativeCreateEmptyComponent();

    private native void nativeDisposeEmptyComponent();

    private native String nativeErasePath(String string, float size, float x1, float y1, float x2, float y2, boolean bl, float magnify);

    private native boolean nativeErasePathUpdate(Path path, float size);

    private native void nativeErasePathUpdateClear();

    private native boolean nativeExistUpdateTempPath();

    private native String nativeGetErasePathUpdate();

    private native String nativeGetExternalModule();

    private native int nativeGetGuideLineShapeType();

    private native RectF nativeGetRealSignRect();

    private native ICSignPadWnd[] nativeGetSignGroup();

    private native ICSignPadWnd[] nativeGetSignGroupSort();

    private native RectF nativeGetSignPadRect();

    private native void nativeGetTooltipTextOnlyThis();

    private native String nativeGetUserID();

    private native String nativeGetUserName();

    private native boolean nativeIsEmptySign();

    private native boolean nativeIsKeepTextAfterSign();

    private native boolean nativeIsReusableData();

    private native boolean nativeIsSignPadBackgroundColor();

    private native boolean nativeIsTracingOutline();

    private native String nativeMakeFitToFrame(String signData, int width, int height);

    private native String nativeMakeFitToFrameCustomUI(String signData, int width, int height);

    final native void nativeOnBeginZoomSignButton();

    final native void nativeOnCancel();

    private native void nativeOnCloseSignPad();

    private native void nativeOnImageBitmap(Bitmap bitmap);

    private native void nativeOnMoveComponent();

    private native void nativeOnUpdateICSignPad();

    final native void nativeSetComponentBounds();

    private native void nativeSetIsClearSign();

    private native void nativeSetIsReusableData(boolean isReusableSign);

    private native void nativeSetSignPadLayoutSize(float width, float height);

    private native int nativeSetValue(String string, float left, float top, int indexValue, int alpha, float scale);

    private native boolean nativeShowEraseButton();

    private native void nativeTempPathEnd(float x1, float y1, byte[] bytes, Path path);

    private native void nativeTempPathMove(float x1, float y1, byte[] bytes, Path path);

    private native void nativeTempPathStart(float x1, float y1, byte[] bytes, float scale);

    private native boolean nativeTryCreateEmptyUpdatePath(int i);

    private native void nativeUpdateKeepRatioPath(String string, float ratio);

    private native void nativeUpdatePath(String string, OZPathSkia path, boolean flag, float strokeWidth, float scale, float drawWidth, float drawHeight, float drawScale, boolean flag2);

    final native void nativeUpdatePathKeyPadPressureStrokeWidth(String string, Path path, float strokeWidth, boolean flag);

    private native void nativeUpdateTempPathClear();

    private native void nativeUpdateTempPathEnd(float x, float y, byte[] bytes);

    private native void nativeUpdateTempPathMove(float x, float y, byte[] bytes);

    private native void nativeUpdateTempPathStart(float x, float y, byte[] bytes);

    /**
     * Waiting dialog used when a seal scan is running: it opens the input dialog, shows a waiting
     * message with a cancel button and optional prev/next buttons, and reports focus to native
     * code.
     */
    private void onShowChoiceDialog() {

        getPageView().closeVideoPlayingComponent();

        openInputComponentDialog(this);
        nativeOnFocus(true);
        // A disabled or invisible component is unfocused and closed again at once.
        if (isStatus(new int[]{STATUS_DISABLE, STATUS_INVISIBLE})) {
            nativeOnFocus(false);
            closeInputComponentDialog();
            return;
        }

        initProp();
        OZInputComponent.OZInputComponentDialogBuilder ozInputComponentDialogBuilder = new OZInputComponent.OZInputComponentDialogBuilder(this, getContext());
        ozInputComponentDialogBuilder.setUseCustomView(true);
        ozInputComponentDialogBuilder.setTitle(getTooltip_2());
        ozInputComponentDialogBuilder.setMinWidth(OZStorage.DpToPx(this.getContext(), 550, true, true, true));

        TextView txt = new TextView(getContext());
        txt.setBackgroundColor(Color.WHITE);
        txt.setTextColor(Color.BLACK);
        txt.setTextSize(20);
        txt.setText("잠시만 기다려 주세요.");
        txt.setGravity(Gravity.CENTER);
        ozInputComponentDialogBuilder.addView(txt, 12000);


        nativeFindPrevNextComponent();
        ozInputComponentDialogBuilder.addButton(getCancelButton(), 11230, new ICSignPadWnd$41(this));

        if (isEnablePrevNext() && isShowPrevNextBtn()) {
            ozInputComponentDialogBuilder.addPrevNextButton(getPrevButton(), getNextButton(), 11210, 11210, new ICSignPadWnd$42(this), new ICSignPadWnd$43(this));
        }

        Dialog d = ozInputComponentDialogBuilder.create();
        // Dismissing the dialog by any route posts the handler's init-button message.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mHandler.messageSignpadInitButtonClick();
            }
        });
        mDialogController = new SignPadWndDialogWrapController(this, d);
        getDialogController().show();

        // The views are looked up after show(); 12000 gets a minimum height of 300 plus padding_20
        // pixels.
        View view = d.findViewById(9999);
        view.setBackgroundColor(Color.WHITE);

        View content = d.findViewById(12000);
        content.setMinimumHeight(300 + OZStorage.padding_20);

        onDialogChangeOrientation(d);
    }

    /**
     * Returns true when the plain background should be drawn instead: no bitmap, or bitmapClear
     * was called. A bitmap with zero width or height draws nothing and returns false.
     */
    private boolean realDraw_Bitmap(Canvas canvas, RectF rectF) {
        if (bitmap == null || isBitmapClear)
            return true;
        if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
            return false;

        mRealDraw_DstRect.set(rectF);
        mRealDraw_SrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float surfaceScale = 0;
        // Compares aspect ratios by cross-multiplying; the value is half the unused length along
        // the longer side, so the bitmap is letterboxed and centred. Example: a 200 by 100 target
        // and a 100 by 100 bitmap give (200 - 100) / 2 = 50, leaving a centred 100 by 100 square.
        if (mRealDraw_DstRect.width() * bitmap.getHeight() < mRealDraw_DstRect.height() * bitmap.getWidth())
            surfaceScale = (mRealDraw_DstRect.height() - bitmap.getHeight() * mRealDraw_DstRect.width() / bitmap.getWidth()) / 2;
        else
            surfaceScale = (mRealDraw_DstRect.width() - bitmap.getWidth() * mRealDraw_DstRect.height() / bitmap.getHeight()) / 2;

        if (mRealDraw_DstRect.width() * bitmap.getHeight() < mRealDraw_DstRect.height() * bitmap.getWidth()) {
            mRealDraw_DstRect.inset(0, surfaceScale);
            canvas.drawBitmap(bitmap, mRealDraw_SrcRect, mRealDraw_DstRect, realDraw_paint1);
        } else {
            mRealDraw_DstRect.inset(surfaceScale, 0);
            canvas.drawBitmap(bitmap, mRealDraw_SrcRect, mRealDraw_DstRect, realDraw_paint1);
        }
        return false;
    }

    /**
     * Draws the prepared path and returns whether the plain background still has to be drawn.
     * Without path data and with no key-pad window open, key-pad mode returns true and other modes
     * return true only while not shown.
     */
    private boolean realDraw_Path(Canvas canvas, RectF rectF, float scale) {
        boolean drawButton = true;
        if (!hasSignPathData() && (!isSignModeKeyPadLike() || !isShow)) {
            if (!isSignModePad()) {
                return !isShow;
            }
        } else {
            canvas.save();
            if (!isSignPadKeepBackgroundColor()) {
                // In key-pad-like modes the component is filled white first when it is opaque or
                // stored as BMP, so strokes are not drawn over the field colour.
                if (isSignModeKeyPadLike() && (getComponentBackGroundAlpha() == 255 || m_format == SIGN_IMG_BMP1 || m_format == SIGN_IMG_BMP8)) {
                    canvas.drawARGB(255, 255, 255, 255);
                }
            }
            if (isKeepTextAfterSign()) {
                if (getComponentBackGroundAlpha() == 255 && !isSignModeZoom()) {
                    drawButtonText(canvas, mTempRectF);
                }
            }
            if (hasSignPathData()) {
                ICSignPadWnd$RealDrawPath realDrawPath = _realDraw_Path_Last;
                if (realDrawPath != null) {
                    // The prepared path is in component coordinates, so the canvas is moved to the
                    // component corner and scaled by the page scale before drawing.
                    canvas.translate(rectF.left, rectF.top);
                    canvas.scale(scale, scale);
                    realDrawPath.draw(canvas);
                }
                drawButton = false;
            } else if (!isSignModePad() || !isShow) {
                drawButton = false;
            }
            canvas.restore();
        }
        return drawButton;
    }

    /**
     * Detaches the current sign view from this pad 50 ms later; the local copy keeps the runnable
     * working on that view even if mSignView changes meanwhile.
     */
    private void removeSignView() {
        if (mSignView != null) {
            final OZSignView signView = mSignView;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    signView.setICParent(null);
                }
            }, 50l);
        }
    }

    /**
     * Applies to every group member unless the field text is kept after signing: while shown, the
     * members stop using the white default colour.
     */
    final void setColorWhite(boolean show) {
        if (!isKeepTextAfterSign()) {
            ICSignPadWnd[] icSignPadWnds = getSignGroup();
            if (icSignPadWnds != null) {
                int i = 0;
                while (true) {
                    int index = i;
                    if (index >= icSignPadWnds.length) {
                        break;
                    }
                    icSignPadWnds[index].isDefaultColorWhite = !show;
                    icSignPadWnds[index].isShow = show;
                    i = index + 1;
                }
            }
        }
    }

    /**
     * Shrinks a default-image button to 0.5 of its size on small devices or 0.7 otherwise, and
     * halves it again when padding_1 is below 2. A 100-pixel button on a normal device with
     * padding_1 of 1.5 becomes 70, then 35. The layout params are changed in place, so they must
     * already be set.
     */
    private OZButton setDialogIconSize(OZButton button, boolean smallDevice, boolean keepResourceSize) {
        // A button backed by a custom resource keeps its own size when keepResourceSize is true.
        if (keepResourceSize && button.isResource()) {
            return button;
        }
        float scale = smallDevice ? 0.5f : 0.7f;
        ViewGroup.LayoutParams params = button.getLayoutParams();
        params.width = (int) (params.width * scale);
        params = button.getLayoutParams();
        params.height = (int) (params.height * scale);
        if (OZStorage.padding_1 < 2.0f) {
            params = button.getLayoutParams();
            params.width = (int) (((float) params.width) * 0.5f);
            params = button.getLayoutParams();
            params.height = (int) (((float) params.height) * 0.5f);
        }
        return button;
    }

    /**
     * Removes the key listener and returns focus to the page view, right away on the UI thread and
     * again through workUIThread.
     */
    private void setDisableKeyEvent() {
        setOnKeyListener(null);
        if (OZStorage.isUIThread()) {
            getPageView().requestFocus();
        }
        OZStorage.workUIThread(new Runnable() {
            @Override
            public void run() {
                if (getPageView() != null) {
                    getPageView().requestFocus();
                }
            }
        }, 0, false);
    }

    /**
     * Makes the view take focus so its listener sees key events; BACK or MENU on key-up refocuses
     * the page view and goes to OnESCKeyPress, which consumes it.
     */
    private void setEnableKeyEvent(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
                        getPageView().requestFocus();
                        OnESCKeyPress(event);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    final void setEraseMode(boolean eraseMode) {
        this.mEraseMode = eraseMode;
    }

    /**
     * Places one OZSignView inside a horizontal scroll view. Its height comes from the given
     * height, its width from the component ratio; when that width exceeds maxWidth, the visible
     * area is capped at maxWidth and scrolling covers the rest.
     */
    private void setGroupSignPadScrollable(int width, int height, ViewGroup viewGroup, boolean smallDevice, int viewType) {
        boolean isKeepRatio = viewType == SIGN_VIEW_TYPE_KEEPRATIO;

        float ratio = m_sWidth / m_sHeight;
        // Keep-ratio adds 9 padding_1 on API levels above 15; fit-to-frame subtracts room for
        // buttons and the title. With ratio 4 and a height of 200, the width is 800.
        int curentSign_height = isKeepRatio ? height + (Build.VERSION.SDK_INT > 15 ? (int) (OZStorage.padding_1 * 9) : 0) : height - ((OZStorage.padding_20 * 6) + (OZStorage.padding_10 - (int) OZStorage.padding_1));
        int curentSign_width = (int) (curentSign_height * ratio);

        int s_height = 0;
        // Dialog mode adds padding_5 to both dimensions of the sign view.
        if (isSignModeDialog()) s_height = OZStorage.padding_5;

        int maxWidth = isKeepRatio ? width + (int) (OZStorage.padding_1 * 2) + s_height : width - (OZStorage.padding_20 * 2);
        boolean scroll = curentSign_width > maxWidth;

        int signWidth = curentSign_width + s_height;
        int signHeight = curentSign_height + s_height;

        OZSignView signView = new OZSignView(getContext(), this, m_sWidth, m_sHeight, signWidth, signHeight);
        signView.setId(OZ_SIGNPAD_LAYOUT_KEYPAD_SIGNAREA);
        OZButton button1 = getInitButton();
        // The reusable button exists only when native code asks for it and the component uses icon
        // buttons.
        OZButton button2 = this.nativeIsShowReusableButton() && m_isIconType ? getReusableButton() : null;

        OZSignpadScrollView ozSignpadScrollView = new OZSignpadScrollView(getContext());
        View contentView = ozSignpadScrollView;
        contentView.setId(OZ_SIGNPAD_LAYOUT_KEYPAD_SIGNAREA_SCROLL);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the fit-to-frame variant wraps the scroll view in a titled sub view with its own
        // init and reusable buttons; keep-ratio inserts the bare scroll view.
        if (!isKeepRatio) {
            contentView = getSignPadFitToFrameStyleSubView(this, contentView, signView, button2, button1, smallDevice);
        }

        signView.setLayoutParams(new LinearLayout.LayoutParams((scroll ? maxWidth : curentSign_width), signHeight));
        ozSignpadScrollView.addContent(signView);
        ozSignpadScrollView.setCustomScrollCommandHorizontal(new ICSignPadWnd$30(this, signView));

        viewGroup.addView(contentView, (scroll ? new LinearLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.MATCH_PARENT) : new LinearLayout.LayoutParams(!isKeepRatio ? curentSign_width + OZStorage.padding_10 : curentSign_width, ViewGroup.LayoutParams.MATCH_PARENT)));
        // When scrolling without a tracing outline, the text area is limited to the visible width
        // minus padding_10 so the text stays in view.
        signView.setTextDrawRect(new Rect(0, 0, (isTracingOutLine() || !scroll ? signWidth : maxWidth - OZStorage.padding_10), signHeight));
        signView.setOnlyShowTracingOutline(!isTracingOutLine());
        signView.requestInvalidateGuideLine(signWidth, signHeight);
    }

    /**
     * Stores the sign-pad type of a neighbour so showPrevNextComp knows whether the next window is
     * also a sign pad.
     */
    private void setPrevNextSignpadType(boolean isPrev, int signpadType) {
        if (isPrev) {
            this.m_prevCompSignpadType = signpadType;
        } else {
            this.m_nextCompSignpadType = signpadType;
        }
    }

    /**
     * Dialog mode: a full-screen half-transparent grey frame with the sign view pinned to the
     * bottom at one third of the longer screen side.
     */
    private void showWindowDialog(float padWidth) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setBackgroundColor(Color.argb(128, 128, 128, 128));
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setOnTouchListener(new ICSignPadWnd$4(this));
        frameLayout.addView(createSignView((int) padWidth, getDefaultPadSize()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDefaultPadSize(), Gravity.BOTTOM));

        mDialogController = new SignPadWndPopupController(this);
        getDialogController().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Any dismissal, including back handling, posts the handler's init-button message.
        getDialogController().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mHandler.messageSignpadInitButtonClick();
            }
        });
        getDialogController().setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        getDialogController().setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        getDialogController().setContentView(frameLayout);
        getDialogController().setGravity(Gravity.BOTTOM);
        getDialogController().show();
        setEnableKeyEvent(frameLayout);
    }

    /**
     * Embedded mode sizes the pad from the main frame's grandparent, or from the main frame when
     * it has no grandparent, or from this view when there is no main frame.
     */
    private void showWindowEmbedded(float padWidth) {
        if (getParent() != null) {
            View frameView = getMainFrameView();
            if (frameView != null && frameView.getParent() != null && frameView.getParent().getParent() != null) {
                frameView = (View) frameView.getParent().getParent();
            } else if (frameView == null) frameView = this;
            // Width is the frame width, height half the frame's shorter side, each at least 200
            // dp. With a 1080 by 1920 frame and 200 dp at 600 pixels: 1080 wide and max(540, 600)
            // = 600 high.
            int minSize = OZStorage.DpToPx(this.getContext(), 200, true);
            padWidth = Math.max(frameView.getWidth(), minSize);
            m_pad_height = Math.max(Math.min(frameView.getWidth(), frameView.getHeight()) * 0.5F, minSize);
            final ViewGroup signView = createSignView((int) padWidth, (int) m_pad_height);
            mDialogController = new SignPadWndEmbeddedController(this);
            getDialogController().setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if(mHandler != null)
                        mHandler.messageSignpadInitButtonClick();
                }
            });

            signView.setLayoutParams(new ViewGroup.LayoutParams((int) padWidth, (int) m_pad_height));
            getDialogController().setContentView(signView);
            getDialogController().show();

            setEnableKeyEvent(this);
            nativeOnKeyboardEvent(true);
            nativeCloseTableView();
        }
    }

    /**
     * Key-pad mode opens a bottom popup of padWidth by m_pad_height; nothing happens when the
     * component is not attached to a parent.
     */
    private void showWindowKeyPad(float padWidth) {
        if (getParent() != null) {
            if (m_pad_height < 0) flag_signFrameHeight_zero = true;
            final ViewGroup signView = createSignView((int) padWidth, (int) m_pad_height);
            // Without a usable height or layout, the window is not shown. If no keyboard height is
            // known either, the handler's init-button message is posted after 500 ms, provided the
            // pad is still not shown and not disposed.
            if (flag_signFrameHeight_zero || signView == null) {
                flag_signFrameHeight_zero = false;
                if (OZStorage.getKeyBoardSize(getContext()) == 0) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isShow && !_isDispose && mHandler != null)
                                mHandler.messageSignpadInitButtonClick();
                        }
                    }, 500);
                }
                return;
            }

            mDialogController = new SignPadWndPopupController(this);
            getDialogController().setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mHandler.messageSignpadInitButtonClick();
                }
            });

            getDialogController().setContentView(signView);
            getDialogController().setWidth((int) padWidth);
            getDialogController().setHeight((int) m_pad_height);
            getDialogController().setGravity(Gravity.BOTTOM);
            getDialogController().show();
            setEnableKeyEvent(this);

            nativeOnKeyboardEvent(true);
        }
    }

    /**
     * Zoom mode covers exactly the component's size, placed at the main frame's margins, and does
     * nothing after disposal.
     */
    private void showWindowZoom(float padWidth) {
        if (_isDispose) {
            return;
        }

        mDialogController = new SignPadWndPopupController(this);
        getDialogController().setBackgroundDrawable(new ColorDrawable(0));
        getDialogController().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShow = false;
                if (mHandler != null)
                    mHandler.messageSignpadInitButtonClick();
            }
        });
        getDialogController().setOutsideTouchable(false);
        // The interceptor consumes touches outside the popup, and every touch after disposal, so
        // they cannot reach the page behind it.
        getDialogController().setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (_isDispose) {
                    return true;
                }
                return motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE;
            }
        });

        getDialogController().setContentView(createSignView((int) padWidth, (int) m_pad_height));
        getDialogController().setWidth(getWidth());
        getDialogController().setHeight(getHeight());
        getDialogController().setGravity(Gravity.LEFT | Gravity.TOP);

        MainFrameView mainFrame = getMainFrameView();
        if (mainFrame != null) {
            getDialogController().setX(mainFrame.getParentLeftMargin());
            getDialogController().setY(mainFrame.getParentTopMargin());
        }
        getDialogController().show();
        setEnableKeyEvent(this);
        nativeCloseTableView();
    }

    /**
     * Loads the reusable signature into the pad behind the given view: clears the view, lets
     * native code rebuild the path, marks it unchanged but reusable, then redraws. The reusable
     * flag alone makes signPadConfirm write it back later.
     */
    final void updateReusablePath(OZSignView signView) {
        if (signView != null) {
            signView.clear();
            ICSignPadWnd icSignPad = signView.getICParent();
            if (icSignPad != null) {
                icSignPad.nativeUpdateReusableSignPath();
                icSignPad.notChanged();
                icSignPad.setIsReusableData(true);
                signView.updateSign();
            }
        }
    }

    @Override
    protected void InternalCloseInputComponentRun() {
        nativeOnCloseSignPad();
    }

    @Override
    protected void InternalUpdateInputComponent(boolean update) {
        if (update) nativeOnUpdateICSignPad();
    }

    /**
     * confirmMode must be an Integer; anything else throws ClassCastException on the cast. Setting
     * the flag first lets callEFormCustomEventDone forward the done event during the flush.
     */
    @Override
    protected boolean OnConfirmClick(Object confirmMode) {
        int mode = (Integer) confirmMode;
        switch (mode) {
            case CONFIRM_MODE_SIGNPAD_DEFUALT_STYLE_VIEW:
            case CONFIRM_MODE_SIGNPAD_FITTOFRAME_STYLE_VIEW:
            case CONFIRM_MODE_GROUPSIGNPAD_ZOOM:
            case CONFIRM_MODE_GROUPSIGNPAD_KEYPAD_KEEPRATIO:
                mIsConfirmClick = true;
                flushInputControls();
                endIgnoreScrollEvent();
                break;
        }
        return true;
    }

    /**
     * Zoom mode clicks the init button; other modes clear every sub view in the key-pad group. The
     * key is always consumed.
     */
    @Override
    protected boolean OnDelKeyPress(KeyEvent event) {
        if (isSignModeZoom()) {
            OZSignPadInitButton.performClick();
        } else {
            ViewGroup mReal = getKeyPadGroupView();
            if (mReal != null) {
                signGroupPadKeyPadInitButtonClick(mReal);
            }
        }
        return true;
    }

    /**
     * Consumes BACK, MENU and ESC without any other action, so those keys do not close the pad.
     */
    @Override
    protected boolean OnESCKeyPress(KeyEvent event) {
        return true;
    }

    /**
     * Zoom mode clicks confirm; other modes flush directly. Ignoring of scroll events ends in both
     * cases.
     */
    @Override
    protected boolean OnEnterKeyPress(KeyEvent event) {
        if (isSignModeZoom()) {
            OZSignPadConfirmButton.performClick();
        } else {
            flushInputControls();
        }
        endIgnoreScrollEvent();
        return true;
    }

    /**
     * An empty but non-null next id means there is no next component, so the pad confirms instead
     * of moving.
     */
    @Override
    protected boolean OnNextClick(Object confirmMode) {
        int mode = (Integer) confirmMode;
        switch (mode) {
            case CONFIRM_MODE_SIGNPAD_DEFUALT_STYLE_VIEW:
            case CONFIRM_MODE_SIGNPAD_FITTOFRAME_STYLE_VIEW:
            case CONFIRM_MODE_GROUPSIGNPAD_ZOOM:
            case CONFIRM_MODE_GROUPSIGNPAD_KEYPAD_KEEPRATIO:
                if (getNextCompId() != null && getNextCompId().isEmpty()) {
                    OnConfirmClick(mode);
                    break;
                }
                showPrevNextComp(getNextCompId(), false);
                postInvalidate();
                break;
        }
        return true;
    }

    @Override
    protected void OnShowPrevNextClick() {
        OnShowPrevNextClickStopRender(true);
        super.OnShowPrevNextClick();
    }

    /**
     * Shift+Tab moves to the previous component and Tab to the next.
     */
    @Override
    protected boolean OnTabKeyPress(KeyEvent event) {
        boolean prev = event.isShiftPressed();
        showPrevNextComp(prev ? getPrevCompId() : getNextCompId(), prev);
        postInvalidate();
        return true;
    }

    /**
     * While a seal scan is running the waiting dialog opens instead of the pad. Otherwise the
     * no-scan flag is set first, which makes isSealScanning false for the rest of this open.
     */
    @Override
    protected void Open() {
        super.Open();
        if (isSealScanning()) {
            onShowChoiceDialog();
            OnShowPrevNextClickStopRender(false);
        } else {
            addStatus(STATUS_SIGN_IS_NO_SCAN);
            // An open keyboard is removed and onClick is retried 50 ms later; a click also starts
            // ignoring scroll events.
            if (isOpenKeyboard()) {
                removeKeyboardByDummy();
                if (isStatus(STATUS_CLICK)) {
                    beginIgnoreScrollEvent();
                }

                OpenReTry(1);
            } else {
                onClick();
            }
        }
    }

    /**
     * Custom events pass only for an ungrouped pad or a group of one. m_groupName is read
     * directly, so setComponentGroupName must have run first.
     */
    @Override
    protected boolean allowEFormCustomEvent() {
        return (m_groupName.isEmpty() || getSignGroup().length == 1) && super.allowEFormCustomEvent();
    }

    /**
     * Zooming in animates from the current zoom and scroll to the stored target, then stores the
     * current values as the return point. Zooming out restores that point directly.
     */
    public void animation(boolean isZoomIn, final boolean isreScroll, boolean isDelay) {
        if (getPageView() != null) {
            final OZPageView pageView = getPageView();
            float zoom_scale = pageView.getZoomScale();
            // Scroll positions are divided by the zoom to get page units; a scroll of 400 at zoom
            // 2 is stored as 200 and restored as 200 times the target zoom.
            float x = pageView.getScrollPositionX() / zoom_scale;
            float y = pageView.getScrollPositionY() / zoom_scale;

            if (isZoomIn) {
                final ICSignPadWnd$ViewAnimation ani = new ICSignPadWnd$ViewAnimation(this, isreScroll, isDelay,
                        zoom_scale, this.m_toZoomScale, x, y, this.m_toX, this.m_toY);
                ani.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        pageView.setNowAnimation(false);
                        if (isreScroll == false && pageView.isIgnoreScrollEvent()) {
                            pageView.endIgnoreScrollEvent();
                        }
                    }

                });
                this.m_toZoomScale = zoom_scale;
                this.m_toX = x;
                this.m_toY = y;
                // During a set-focus or prev/next transition the last animation frame is applied
                // at once instead of animating.
                if (isStatus(new int[]{STATUS_CALL_SETFOCUS, STATUS_CALL_PREVNEXT})) {
                    ani.initialize(pageView.getWidth(), pageView.getHeight(), pageView.getWidth(), pageView.getHeight());
                    ani.applyTransformation(1.0f, null);
                } else {
                    getPageView().setNowAnimation(true);
                    if (Build.VERSION.SDK_INT >= 11) {
                        pageView.startAnimation(ani);

                    } else {
                        ani.initialize(pageView.getWidth(), pageView.getHeight(), pageView.getWidth(),
                                pageView.getHeight());
                        post(new Runnable() {

                            @Override
                            public void run() {
                                pageView.startAnimation(ani);
                            }

                        });
                    }
                }

            } else {
                // Scroll extents are scaled by target zoom over current zoom; an extent of 3000 at
                // zoom 3 becomes 1000 when returning to zoom 1.
                pageView.setScrollSize(true, pageView.getScrollSizeX() * this.m_toZoomScale / pageView.getZoomScale(),
                        pageView.getScrollSizeY() * this.m_toZoomScale / pageView.getZoomScale());
                pageView.setZoomScale(this.m_toZoomScale);
                pageView.setScrollPositionX(this.m_toX * this.m_toZoomScale);
                pageView.setScrollPositionY(this.m_toY * this.m_toZoomScale);
                pageView.onEndZoom(true);
                // Scroll events stay ignored when the zoom-out is part of a prev/next or set-focus
                // move.
                if (!isStatus(new int[]{STATUS_PREVNEXT, STATUS_SETFOCUS})) {
                    pageView.endIgnoreScrollEvent();
                }
                pageView.invalidate();
            }
        }
    }

    /**
     * Marks the bitmap as cleared without freeing it; see isBitmapClear for how drawing and
     * confirming react.
     */
    public void bitmapClear() {
        isBitmapClear = true;
    }

    /**
     * Forwards the done event only once per confirm click, then lowers the flag.
     */
    @Override
    protected void callEFormCustomEventDone() {
        if (mIsConfirmClick) {
            super.callEFormCustomEventDone();
            mIsConfirmClick = false;
        }
    }

    /**
     * Only key-pad and embedded modes allow the input dialog to be closed.
     */
    @Override
    protected boolean canCloseInputComponentDialog() {
        return getSignModeType() == SIGNMODE_PAD || getSignModeType() == SIGNMODE_EMBEDDED;
    }

    public void changed() {
        isChanged = true;
    }

    public void clearNativeBitmap() {
        nativeClearBitmap();
    }

    /**
     * Empties both the current and the last path buffer, each under its own lock; Java monitors
     * are reentrant, so setComponentPathString can call this while holding the first lock.
     */
    public void clearSignPathData() {
        synchronized (getSignPathData()) {
            getSignPathData().setLength(0);
        }
        synchronized (getSignPathLastData()) {
            getSignPathLastData().setLength(0);
        }
    }

    @Override
    protected void closeInputComponentDialog() {
        closeInputComponentDialogInternal(false);
    }

    /**
     * Shuts the window down: key handling off, pending erase updates cleared, keyboard closed if
     * this pad opened it, then closeWindow and dismiss. The controller is kept in a local first
     * because closeWindow may reach clearGroup, which nulls mDialogController.
     */
    protected void closeInputComponentDialogInternal(boolean isErase) {
        setDisableKeyEvent();
        erasePathUpdateClear();
        if (getDialogController() != null) {
            SignPadWndDialogController c = getDialogController();

            if (mShownKeyboard) {
                closeKeyBoard();
            }
            closeWindow();
            setStatus(STATUS_NONE);

            if (c.isShowing())
                c.dismiss();

            // A flushed wrap controller also drops native focus and closes without delay.
            if (IsFlushInputControls() && (c instanceof SignPadWndDialogWrapController)) {
                nativeOnFocus(false);
                setNoDelayClose(true);
            }
            // Called from removeFromParent with true: the controller reference is dropped here in
            // case closeWindow left it set.
            if (isErase) {
                Log.w("OZViewer", "invalid remove signpad component");
                mDialogController = null;
            }
        }

        if (isShow()) isShow = false;
        super.closeInputComponentDialog();
    }

    /**
     * toggleSoftInput flips the keyboard state, so it is called only when a keyboard height above
     * zero shows the keyboard is up.
     */
    public void closeKeyBoard() {
        if (OZStorage.getKeyBoardSize(getContext()) > 0) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                    InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * A group main with flushing on and no controller left delays clearGroup by 300 ms; otherwise
     * the group is confirmed at once. Keep-ratio views then update the component value.
     */
    public void closeWindow() {
        isShow = false;
        mShownKeyboard = false;
        if (mGroup != null && mGroup.main == this) {
            if (IsFlushInputControls() && getDialogController() == null) {
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        clearGroup();
                    }

                }, 300l);
            } else {
                clearGroup();
            }
        }
        if (isSignModePadLikeKeepRatio()) {
            UpdateValue();
        }
    }

    /**
     * The custom helper is created on first use and reused, so size and transparency are updated
     * on each call.
     */
    public ViewGroup createCustomView(float width, float height, boolean transparent) {
        if (this.icSignPadWndCustom == null)
            this.icSignPadWndCustom = new ICSignPadWndCustom(getContext(), this);
        this.icSignPadWndCustom.setContentViewSize(width, height);
        this.icSignPadWndCustom.setContentViewTransparent(transparent);
        return this.icSignPadWndCustom.getCustomSignView();
    }

    @Override
    protected void createEmptyComponent() {
        super.createEmptyComponent();
        nativeCreateEmptyComponent();
    }

    /**
     * Forwards its arguments to native code unchanged and returns the native result.
     */
    public int customSetValue(String shapeid, float originalWidth, float originalHeight, int valuetype, int alpha, float penThickness) {
        return nativeSetValue(shapeid, originalWidth, originalHeight, valuetype, alpha, penThickness);
    }

    /**
     * BACK and ESCAPE reach onKeyPress before the input method sees them, but only while this view
     * is focusable.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (isFocusable()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                return onKeyPress(event.getKeyCode(), event);
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    protected void disposeEmptyComponent() {
        super.disposeEmptyComponent();
        nativeDisposeEmptyComponent();
    }

    /**
     * reset() wipes any colour, alpha or style left by drawButton before the text paint is set up.
     * Disabled fields draw grey.
     */
    public void drawButtonText(Canvas canvas, RectF rectF) {
        realDraw_paint.reset();
        realDraw_paint.setAntiAlias(true);
        realDraw_paint.setTextSize(m_textSize);
        realDraw_paint.setFakeBoldText(isTextBold());
        realDraw_paint.setColor(isEnabled() ? (isDefaultColorWhite ? Color.WHITE : getComponentTextColor()) : Color.GRAY);
        m_typeface.setTypefaceToPaint(realDraw_paint);
        drawTextSelf(canvas, realDraw_paint, m_text_tokens, rectF, realDraw_paint.getTextSize(), getComponentGravity());
    }

    public void endTempPath(float x, float y, byte[] nativePoint, Path path) {
        nativeTempPathEnd(x, y, nativePoint, path);
    }

    /**
     * Coordinates are rounded to three decimals by formatting and parsing, so 12.34567 becomes
     * 12.346; Locale.ENGLISH keeps the dot that Float.valueOf expects.
     */
    public void endUpdateTempPath(float x1, float y1, byte[] info) {
        nativeUpdateTempPathEnd(Float.valueOf(String.format(Locale.ENGLISH, "%.3f", x1)),
                Float.valueOf(String.format(Locale.ENGLISH, "%.3f", y1)), info);
    }

    /**
     * Sends the current serialized path, or the last data for an empty component, plus an erase
     * segment to native code and returns the native result.
     */
    public String erasePath(float size, PointF pointF, PointF p2, boolean b, float t) {
        return nativeErasePath(getUpdateImagePathData(), size, pointF.x, pointF.y, p2.x, p2.y, b, t);
    }

    /**
     * Holds the Path's lock while native code updates it, so no other synchronized user reads it
     * half-changed.
     */
    public boolean erasePathUpdate(Path path, float strokeWidth) {
        boolean nativeErasePathUpdate;
        synchronized (path) {
            nativeErasePathUpdate = nativeErasePathUpdate(path, strokeWidth);
        }
        return nativeErasePathUpdate;
    }

    public void erasePathUpdateClear() {
        nativeErasePathUpdateClear();
    }

    /**
     * Closes every open pad this confirm affects. The keyboard is closed only in key-pad mode but
     * the flag is always lowered.
     */
    public void flushInputControls() {
        if (mShownKeyboard) {
            if (isSignModePad()) {
                closeKeyBoard();
            }
            mShownKeyboard = false;
        }
        // Keep-ratio closes the other pads found in the key-pad group view; fit-to-frame and
        // scrollable close every group member. closeWindow on this pad runs last in either case.
        if (isSignModePadLikeKeepRatio()) {
            if (getDialogController() != null && getDialogController().getContentView() != null) {
                ViewGroup keyPadGroupView = getKeyPadGroupView();
                if (keyPadGroupView != null) {
                    for (int i = 0; i < keyPadGroupView.getChildCount(); i++) {
                        if (keyPadGroupView.getChildAt(i) instanceof OZSignPadGroupKeyPadWndView) {
                            OZSignPadGroupKeyPadWndView signPadSubWnd = (OZSignPadGroupKeyPadWndView) keyPadGroupView.getChildAt(i);
                            if (signPadSubWnd.getICParent() != null && signPadSubWnd.getICParent() != this) {
                                signPadSubWnd.getICParent().closeWindow();
                            }
                        }
                    }
                }
            }
        } else {
            if (isSignModePadLikeFitToFrame() || isSignModePadLikeScrollable()) {
                if (getDialogController() != null) {
                    ICSignPadWnd[] icsignpads = getSignGroup();
                    for (int i = 0; i < icsignpads.length; i++)
                        icsignpads[i].closeWindow();
                }
            }
        }
        closeWindow();
    }

    /**
     * Fit-to-frame layouts build their own cancel button; during a seal scan the custom resource
     * name is not offered.
     */
    @Override
    protected OZButton getCancelButton() {
        if (isSignModePadLikeFitToFrameLayout()) {
            final String reBtnPath = getCancelButtonDefaultBGPath();
            OZButton btn = getOZButtonFromResouce(isSealScanning() ? null :
                            new String[]{CUSTOM_BG_RES_SIGNPAD_CANCELBTN},
                    reBtnPath, null, true);
            setOZButtonCommonInit(btn);
            return btn;
        }
        return super.getCancelButton();
    }

    /**
     * These keys also serve getInitButton and getInitButton_signpadZoom, which pass this method's
     * result to getOZButtonFromResouce.
     */
    @Override
    protected String[] getCancelButtonCustomBGResourceId() {
        return new String[]{CUSTOM_BG_RES_SIGNPAD_INITBTN, CUSTOM_BG_RES_SIGNPAD_INITBTNR};
    }

    @Override
    protected String getCancelButtonDefaultBGPath() {
        if (!isSealScanning()) {
            if (isSignModePadLikeFitToFrameLayout() && !isSignModePadLikeScrollable_Type_KeepRatio())
                return BG_DEF_SIGN_DIALOG_CANCEL;
        }
        return super.getCancelButtonDefaultBGPath();
    }

    /**
     * Vertical variant used when the OK and cancel buttons are stacked; same default image, its
     * own custom key.
     */
    protected OZButton getCancelVButton()
    {
        final String reBtnPath = getCancelButtonDefaultBGPath();
        OZButton btn = getOZButtonFromResouce(new String[]{CUSTOM_BG_RES_SIGNPAD_CANCELVBTN},
                reBtnPath, null, true);
        setOZButtonCommonInit(btn);
        return btn;
    }

    public int getCommitInterval() {
        return commitInterval;
    }

    /**
     * Zoom-mode confirm button with a default image and a text key; without a custom resource the
     * text is white.
     */
    protected OZButton getCompleteButton_signpadZoom() {
        OZButton signpadComplte = getOZButtonFromResouce(getConfirmButtonCustomBGResourceId(),
                "resource/default_btn_confirm@2x.png", "sign.pad.complete", false);
        if (!signpadComplte.isResource()) {
            signpadComplte.setTextColor(Color.WHITE);
        }
        setOZButtonCommonInit(signpadComplte);
        return signpadComplte;
    }

    public float getComponentTextScale() {
        return m_textScale;
    }

    @Override
    protected OZButton getConfirmButton()
    {
        if (isSignModePadLikeFitToFrameLayout())
        {
            final String reBtnPath = getConfirmButtonDefaultBGPath();
            OZButton btn = getOZButtonFromResouce(getConfirmButtonCustomBGResourceId(),
                    reBtnPath, null, true);
            setOZButtonCommonInit(btn);
            return btn;
        }
        return super.getConfirmButton();
    }

    /**
     * Without prev/next buttons, the disable-prev-next key is offered before the generic confirm
     * key.
     */
    @Override
    protected String[] getConfirmButtonCustomBGResourceId() {
        if (isShowPrevNextBtn()) {
            return new String[]{CUSTOM_BG_RES_SIGNPAD_CONFIRMBTN, CUSTOM_BG_RES_SIGNPAD_CONFIRMBTNR,
                    "OZInputComponentConfirmButton.Resource"};
        }
        return new String[]{CUSTOM_BG_RES_SIGNPAD_CONFIRMBTN, CUSTOM_BG_RES_SIGNPAD_CONFIRMBTNR,
                "OZInputComponentConfirmButtonDisablePrevNext.Resource",
                "OZInputComponentConfirmButton.Resource"};
    }

    @Override
    protected String getConfirmButtonDefaultBGPath()
    {
        if (!isSealScanning())
        {
            // The short OK image is used when prev/next and erase buttons both share the row.
            if (isSignModePadLikeFitToFrameLayout() && !isSignModePadLikeScrollable_Type_KeepRatio())
                return (isShowPrevNextBtn() && isShowEraseButton()) ? BG_DEF_SIGN_DIALOG_OK_SHORT : BG_DEF_SIGN_DIALOG_OK;
        }
        return super.getConfirmButtonDefaultBGPath();
    }

    protected OZButton getConfirmVButton()
    {
        final String reBtnPath = getConfirmButtonDefaultBGPath();
        OZButton btn = getOZButtonFromResouce(new String[]{CUSTOM_BG_RES_SIGNPAD_CONFIRMVBTN},
                reBtnPath, null, true);
        setOZButtonCommonInit(btn);
        return btn;
    }

    /**
     * Empty string when no custom view was created.
     */
    public String getCustomViewValue() {
        if (this.icSignPadWndCustom != null)
            return this.icSignPadWndCustom.getCustomViewValue();
        return "";
    }

    public SignPadWndDialogController getDialogController() {
        return mDialogController;
    }

    public OZSignPadEraseGroupVIew getEraseGroup() {
        return getEraseGroup(false);
    }

    /**
     * Builds a new draw/erase toggle on each call: slot 0 holds the draw pair, slot 1 the erase
     * pair, each as selected and unselected views. The listener switches erase mode on the pad
     * that built it.
     */
    public OZSignPadEraseGroupVIew getEraseGroup(boolean smallDevice) {
        OZSignPadEraseGroupVIew view = new OZSignPadEraseGroupVIew(getContext());
        view.setListener(new OZSignPadEraseGroupVIew.OZSignPadEraseGroupVIewListener() {
            @Override
            public void onErase() {
                setEraseMode(true);
            }

            @Override
            public void onDraw() {
                setEraseMode(false);
            }
        });

        View drawBtn = getDrawButton(getSignModeType(), getSignViewType(), true, smallDevice);
        View unDrawBtn = getDrawButton(getSignModeType(), getSignViewType(), false, smallDevice);
        View eraseBtn = getEraseButton(getSignModeType(), getSignViewType(), true, smallDevice);
        View uneraseBtn = getEraseButton(getSignModeType(), getSignViewType(), false, smallDevice);
        view.setButton(0, drawBtn, unDrawBtn);
        view.setButton(1, eraseBtn, uneraseBtn);
        view.forceUpdate();
        return view;
    }

    public String getErasePathUpdate() {
        return nativeGetErasePathUpdate();
    }

    RectF getGroupRect() {
        return mGroupRect;
    }

    /**
     * Fit-to-frame layout: one titled sub view per group member in a row, or a column for vertical
     * align, with optional OK and cancel stacked to one side. Widths or heights are split between
     * members and every sign view then shares the smallest auto text size.
     */
    public ViewGroup getGroupSignPadKeyPadFitToFrame(int width, int height) {
        boolean smallDevice = OZStorage.isSmallDevice(this.getContext());
        boolean verticalBtn = Boolean.getBoolean(CUSTOM_BTN_FITTOFRAMESTYLE_OKCANCEL_VERTICAL);
        ViewGroup viewGroup = getSignPadFitToFrameStyleView(width, height, smallDevice, verticalBtn);
        LinearLayout realSignArea = (LinearLayout) viewGroup.findViewById(12000);
        LinearLayout tooltipLayout = (LinearLayout) viewGroup.findViewById(10000);

        nativeSetSignPadLayoutSize((float) width, (float) height);

        ICSignPadWnd[] icSignPadWnds = getSignGroup();
        // Groups of more than one are laid out in the order native code returns.
        if (icSignPadWnds.length > 1) {
            icSignPadWnds = nativeGetSignGroupSort();
        }

        float maxTextSize = 0;
        float totalWidth = 0;
        boolean hasKeepRatioType = false;

        // The 10000 start lets the smallest text size win below; with a single pad it stays 0 and
        // no shared size is applied.
        if (icSignPadWnds.length > 1 && isSignModePadLikeFitToFrame()) {
            for (int i = 0; i < icSignPadWnds.length; i++) {
                ICSignPadWnd child = icSignPadWnds[i];
                if (child.isSignViewFitToFrameAndKeepRatio(true)) {
                    hasKeepRatioType = true;
                }

                totalWidth += child.m_sWidth;
            }
            maxTextSize = 10000f;
        }
        ArrayList<OZSignView> signViews = new ArrayList<>();

        final OZButton initButton = getInitButton();
        initButton.measure(0, 0);
        tooltipLayout.measure(0, 0);

        // Height left for the sign areas after padding_20, the init button and the tooltip.
        int curHeight = height - (OZStorage.padding_20 + initButton.getMeasuredHeight() + tooltipLayout.getMeasuredHeight());
        int buttonTotalWidth = 0;
        int verticalTotalHeight = 0;

        // The first two children of the sign area are moved into a column at the end, and a
        // weighted placeholder takes their place at the front.
        if (verticalBtn) {
            LinearLayout horizontalPrevNext = new LinearLayout(getContext());
            horizontalPrevNext.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout verticalBtns = new LinearLayout(getContext());
            verticalBtns.setOrientation(LinearLayout.VERTICAL);
            verticalBtns.setPadding(0, 0, OZStorage.padding_5, OZStorage.padding_5);

            View cancelBtnParent = realSignArea.getChildAt(0);
            View betweenSpace = new View(getContext());
            View confirmBtnParent = realSignArea.getChildAt(1);

            realSignArea.removeAllViews();
            realSignArea.addView(horizontalPrevNext, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            realSignArea.addView(verticalBtns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));

            verticalBtns.addView(cancelBtnParent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2));
            verticalBtns.addView(betweenSpace);
            verticalBtns.addView(confirmBtnParent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            int totalBtnHeight = height - (OZStorage.padding_20 + tooltipLayout.getMeasuredHeight() + OZStorage.padding_10);

            // The column is split into thirds: the first child gets two thirds and the second one
            // third, each width scaled by the same factor. With 300 pixels and both buttons 40 by
            // 50, the first becomes 200 high and 160 wide, the second 100 high and 80 wide.
            int allBtnHeight = totalBtnHeight / 3;

            if (cancelBtnParent instanceof ViewGroup && confirmBtnParent instanceof ViewGroup) {

                View cancelBtn = ((ViewGroup)cancelBtnParent).getChildAt(0);
                View confirmBtn = ((ViewGroup)confirmBtnParent).getChildAt(0);

                int cancelHeight = cancelBtn.getLayoutParams().height;
                int confirmHeight = confirmBtn.getLayoutParams().height;

                float magnifyCancelVertical = (allBtnHeight * 2f) / cancelHeight;
                float magnifyConfirmVertical = (float) allBtnHeight / confirmHeight;

                cancelBtn.setLayoutParams(new LinearLayout.LayoutParams(Math.round(cancelBtn.getLayoutParams().width * magnifyCancelVertical), ViewGroup.LayoutParams.MATCH_PARENT));
                confirmBtn.setLayoutParams(new LinearLayout.LayoutParams(Math.round(confirmBtn.getLayoutParams().width * magnifyConfirmVertical), ViewGroup.LayoutParams.MATCH_PARENT));
            }

            cancelBtnParent.measure(0, 0);
            confirmBtnParent.measure(0, 0);

            betweenSpace.setLayoutParams(new LinearLayout.LayoutParams(Math.max(cancelBtnParent.getMeasuredWidth(), confirmBtnParent.getMeasuredWidth()), OZStorage.padding_5, 0));

            verticalBtns.measure(0, 0);

            buttonTotalWidth = verticalBtns.getMeasuredWidth();
        }

        for (int i = 0; i < icSignPadWnds.length; i++) {
            ICSignPadWnd child = icSignPadWnds[i];
            OZSignView signView = new OZSignView(getContext(), child, child.m_sWidth, child.m_sHeight, child.getCompWidth(), child.getCompHeight());
            final OZButton initBtn = getInitButton();
            OZButton reuseBtn = null;

            if (child.nativeIsShowReusableButton() && m_isIconType) {
                reuseBtn = getReusableButton();
            }

            View subWnd = getSignPadFitToFrameStyleSubView(child, signView, signView, reuseBtn, initBtn, smallDevice);
            signViews.add(signView);


            // 진짜 현재 만들 뷰의 무게
            float adjustWidth = 0;
            float adjustHeight = 0;
            float weightHeight = 0;

            // Width shares follow each member's original width: 300 and 100 out of 960 available
            // pixels give 720 and 240. A share below the init button width plus 3 padding_20 is
            // raised to that minimum.
            if (hasKeepRatioType == true) {
                weightHeight = ((child.m_sWidth / totalWidth) * 100f);

                adjustWidth = (weightHeight / 100f) * (width - (OZStorage.padding_20 * 2));
                float minWeight = (initBtn.getLayoutParams().width + (OZStorage.padding_20 * 3));

                if (adjustWidth < minWeight) {
                    adjustWidth = minWeight;
                }

                // When the share does not fit beside the buttons already counted, it is cut to
                // what is left; if it is already at the minimum, the loop stops and the remaining
                // members are not added.
                if (buttonTotalWidth + (adjustWidth + 0) > (width - (OZStorage.padding_20 * 2))) {
                    if (!(adjustWidth == minWeight)) {
                        adjustWidth = (width - buttonTotalWidth) - (OZStorage.padding_20 * 2);
                    } else {
                        break;
                    }
                }
            } else {
                // Without keep-ratio members the space is split evenly, by height for vertical
                // align and by width otherwise, and each weight is 1.
                if (isSignViewFitToFrameVerticalAlign()) {
                    adjustHeight = curHeight / icSignPadWnds.length;
                } else {
                    adjustWidth = (width - (OZStorage.padding_20 * 2)) / icSignPadWnds.length;
                }
                weightHeight = 1;
            }

            Rect rect;

            if (isSignViewFitToFrameVerticalAlign()) {
                rect = new Rect(0, 0, width, (int) adjustHeight);
            } else {
                rect = new Rect(0, 0, (int) (adjustWidth - (OZStorage.padding_20 * 2)), curHeight);
            }

            float fitToFrameRectSize = signView.getTextFullAutoSize(rect);
            if (fitToFrameRectSize < maxTextSize) {
                maxTextSize = fitToFrameRectSize;
            }

            // Vertical align stacks the sub views; once their count, measured by init button width
            // plus 2 padding_20 each, exceeds the height, later ones are hidden.
            if (isSignViewFitToFrameVerticalAlign()) {
                realSignArea.setOrientation(LinearLayout.VERTICAL);
                realSignArea.addView(subWnd, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, 1));
                verticalTotalHeight += initBtn.getLayoutParams().width + OZStorage.padding_20 * 2;
                if (verticalTotalHeight > height) {
                    subWnd.setVisibility(View.GONE);
                }
            } else {
                // A non-zero adjusted width is used as the layout weight, so members grow in
                // proportion to it.
                realSignArea.addView(subWnd, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT, (adjustWidth == 0) ? weightHeight : adjustWidth));
                buttonTotalWidth += initBtn.getLayoutParams().width + OZStorage.padding_20 * 2;

                if(reuseBtn != null) {
                    buttonTotalWidth += reuseBtn.getLayoutParams().width;
                }

                // Sub views whose buttons would run past the total width are hidden.
                if (buttonTotalWidth > width) {
                    subWnd.setVisibility(View.GONE);
                }
            }
        }
        if (maxTextSize > 0) {
            for (int i = 0; i < signViews.size(); i++) {
                signViews.get(i).mMinTextSize = maxTextSize;
            }
        }
        return viewGroup;
    }

    /**
     * Keep-ratio key-pad layout: a toolbar with prev/next, init, complete, reusable and erase
     * buttons above a sign area. The area holds one scaled view per group member, or a single
     * scrollable view when isScroll is true.
     */
    public ViewGroup getGroupSignPadKeyPadKeepRatio(float width, float height, boolean isScroll) {
        flag_signFrameHeight_zero = false;

        final boolean isShowErease = isShowEraseButton();

        List<OZInputComponent.ToolbarButtonInfo> buttons = new ArrayList<OZInputComponent.ToolbarButtonInfo>();
        OZInputComponent.ToolbarButtonInfo buttonInfo = null;

        OZInputComponent.OZInputComponentDialogBuilder ozInputComponentDialogBuilder = new OZInputComponent.OZInputComponentDialogBuilder(this, getContext());
        ozInputComponentDialogBuilder.setTitle(getTooltip_2());
        String titleColor = System.getProperty(CUSTOM_COLOR_RES_SIGNPAD_TITLE);
        int t_color = Color.BLACK;
        if (titleColor != null) {
            try {
                t_color = Color.parseColor(titleColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ozInputComponentDialogBuilder.setTitleTextColor(t_color);

        if (isShowPrevNextBtn()) {
            buttons.add(new OZInputComponent.ToolbarButtonInfo(this, getPrevButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV, new ICSignPadWnd$13(this)));
            buttons.add(new OZInputComponent.ToolbarButtonInfo(this, getNextButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT, new ICSignPadWnd$14(this)));
        }
        ICSignPadWnd$15 initBtnLis = new ICSignPadWnd$15(this);
        OZInputComponent.ToolbarButtonInfo init = new OZInputComponent.ToolbarButtonInfo(this, getInitButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_CLEAR, initBtnLis);
        buttons.add(init);

        ICSignPadWnd$16 completeBtnLis = new ICSignPadWnd$16(this);
        OZInputComponent.ToolbarButtonInfo complete = new OZInputComponent.ToolbarButtonInfo(this, getCompleteButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_OK, completeBtnLis);
        buttons.add(complete);

        ICSignPadWnd[] icSignPadWnds = getSignGroup();

        // Without scrolling one reusable button serves the whole group if any member needs it;
        // with scrolling only this pad is checked.
        if (!isScroll) {
            for (int i = 0; i < icSignPadWnds.length; i++) {
                if (icSignPadWnds[i].nativeIsShowReusableButton() && m_isIconType) {
                    final ICSignPadWnd$17 reuseBtnLis = new ICSignPadWnd$17(this);
                    buttonInfo = (new OZInputComponent.ToolbarButtonInfo(this, getReusableButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_REUSABLESIGN, reuseBtnLis));
                    break;
                }
            }
        } else {
            if (nativeIsShowReusableButton() && m_isIconType) {
                final ICSignPadWnd$18 reuseBtnLis = new ICSignPadWnd$18(this);
                buttonInfo = new OZInputComponent.ToolbarButtonInfo(this, getReusableButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_REUSABLESIGN, reuseBtnLis);
            }
        }
        if (buttonInfo != null)
            buttons.add(buttonInfo);

        RelativeLayout realSignArea = new RelativeLayout(getContext());

        realSignArea.setId(OZ_SIGNPAD_LAYOUT_KEYPAD_SIGNAREA);
        realSignArea.setPadding(0, 0, 0, 0);

        realSignArea.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if(!isScroll)
            ozInputComponentDialogBuilder.addView(realSignArea, 12000);

        if (isShowErease) {
            View sub = getEraseGroup();
            OZInputComponent.ToolbarButtonInfo erease = new OZInputComponent.ToolbarButtonInfo(this, sub, INTPUTCOMPONENT_TOOLBAR_BUTTON_DRAW, null);
            buttons.add(erease);
        }
        addToolbarButtons(ozInputComponentDialogBuilder, buttons);

        ViewGroup viewGroup = (ViewGroup) ozInputComponentDialogBuilder.createCustomView();
        viewGroup.setPadding(0, 0, 0, 0);
        LinearLayout frame = (LinearLayout) viewGroup.findViewById(11000);
        LinearLayout tooltipPrevLayout = (LinearLayout) viewGroup.findViewById(11100);
        LinearLayout keyPadlayout = (LinearLayout) viewGroup.findViewById(11220);
        LinearLayout BtnParent = (LinearLayout) viewGroup.findViewById(11200);
        LinearLayout popupViewGroupParent = (LinearLayout) viewGroup.findViewById(9999);
        LinearLayout tooltip = (LinearLayout) viewGroup.findViewById(10000);
        LinearLayout realSignAreaParent = (LinearLayout) viewGroup.findViewById(12000);
        View cutView = viewGroup.findViewById(11121);

        boolean setCustomTitleBg = isCustomID(CUSTOM_BG_RES_SIGNPAD_TITLE);
        boolean setCustomViewBg = isCustomID(CUSTOM_BG_RES_SIGNPAD_VIEW);

        // A custom background key that fails to apply falls back to the default asset; when any
        // custom background is used, the popup parent becomes white.
        if (setCustomTitleBg && !setCustomResource(tooltip, CUSTOM_BG_RES_SIGNPAD_TITLE)) {
            setCustomTitleBg = false;
        }
        if (setCustomViewBg && !setCustomResource(realSignAreaParent, CUSTOM_BG_RES_SIGNPAD_VIEW)) {
            setCustomViewBg = false;
        }
        if (setCustomTitleBg || setCustomViewBg) {
            popupViewGroupParent.setBackgroundColor(Color.WHITE);
        }

        try {
            if(!setCustomTitleBg) {
                tooltip.setBackgroundDrawable(OZStorage.getDrawable(getResources()
                        .getAssets().open(OZStorage.getImagePath("resource/default_sign_bg_top.png"))));
            }
            if(!setCustomViewBg) {
                realSignAreaParent.setBackgroundDrawable(OZStorage.getDrawable(getResources()
                        .getAssets().open(OZStorage.getImagePath("resource/default_sign_bg_bottom.png"))));
            }
        } catch (IOException e) {
            Log.e("OZViewer", "resource/default_sign_bg.png is null : " + e.getMessage());
        }

        tooltip.setPadding(OZStorage.padding_10, 0, OZStorage.padding_10, 0);
        realSignAreaParent.setPadding(!isScroll ? OZStorage.padding_10 : OZStorage.padding_10, !isScroll ? OZStorage.padding_5 : OZStorage.padding_20, !isScroll ? OZStorage.padding_10 : OZStorage.padding_10, !isScroll ? OZStorage.padding_5 : OZStorage.padding_20);

        int defPadding = OZStorage.padding_5;
        tooltipPrevLayout.setPadding(0, defPadding, 0, 0);

        frame.measure(0,0);
        cutView.measure(0,0);
        BtnParent.measure(0, 0);

        int default_padding = OZStorage.padding_5;
        BtnParent.setPadding(0, default_padding, 0, default_padding);

        // A button row wider than the pad means the buttons were customized, and
        // onDialogChangeOrientationResult rearranges the layout for that.
        boolean customizedButton = BtnParent.getMeasuredWidth() > width - OZStorage.padding_5;

        this.onDialogChangeOrientationResult(customizedButton, viewGroup, tooltipPrevLayout, keyPadlayout);

        float realSignWidthMagnify = width - OZStorage.padding_20 - OZStorage.getPadding(8.0f);

        // Sign area height is what remains after the area and button paddings and either the
        // button row or the frame, depending on whether the key-pad layout is visible. Zero or
        // less raises flag_signFrameHeight_zero and is clamped to 0.
        float finalHeight = height - realSignAreaParent.getPaddingTop() * 2 - tooltipPrevLayout.getPaddingTop() - BtnParent.getPaddingTop() * 2
                - (keyPadlayout.getVisibility() == View.VISIBLE ? BtnParent.getMeasuredHeight() : frame.getMeasuredHeight());

        if (finalHeight <= 0) {
            flag_signFrameHeight_zero = true;
            Log.e("OZViewer", "signpad keypad size(Height) is 0");
            finalHeight = 0;
        }
        int signAreaHeight = (int) finalHeight;

        realSignAreaParent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, signAreaHeight + (OZStorage.padding_5 * 3), 1));
        // Native code is told the pad size minus a few padding_1 units: 4 on API levels above 15,
        // 10 below.
        nativeSetSignPadLayoutSize(realSignWidthMagnify, finalHeight - (int) (OZStorage.padding_1 * (Build.VERSION.SDK_INT > 15 ? 4 : 10)));

        for (int i = 0; i < icSignPadWnds.length; i++) {
            icSignPadWnds[i].isShow = true;
        }

        if (!isScroll) {
            for (int i = 0; i < icSignPadWnds.length; i++) {
                ICSignPadWnd child = icSignPadWnds[i];

                float width3 = child.m_sWidth;
                float height3 = child.m_sHeight;

                float widthP = child.getGroupRect().width();
                float heightP = child.getGroupRect().height();

                // Each member's view is fitted into its group rectangle at the member's own aspect
                // ratio. A 200 by 100 member in a 300 by 300 rectangle gives ratios 1.5 and 3, so
                // the height becomes 100 times 300 / 200 = 150, giving 300 by 150.
                float v1 = (widthP / width3);
                float v2 = (heightP / height3);

                if (v1 != v2) {
                    if (v1 > v2)
                        widthP = (width3 * heightP) / height3;
                    else
                        heightP = (height3 * widthP) / width3;
                }

                // Scale between the fitted height and the member's original height times its page
                // scale.
                float a = (heightP / (height3 * child.m_scale));

                OZSignPadGroupKeyPadWndView signPadSubWnd = new OZSignPadGroupKeyPadWndView(getContext(), child, widthP, heightP, width3, height3, a);

                realSignArea.addView(signPadSubWnd);
            }
        } else {
            boolean tinyDevice = OZStorage.isSmallDevice(getContext());

            int defButtonPadding = OZStorage.padding_20;

            setGroupSignPadScrollable((int) realSignWidthMagnify - defButtonPadding, (signAreaHeight - (defButtonPadding * 2)), realSignAreaParent, tinyDevice, SIGN_VIEW_TYPE_KEEPRATIO);
        }
        return viewGroup;
    }

    /**
     * Keep-ratio-and-fit-to-frame layout: members side by side in one row, width shared in
     * proportion to their original widths, with a common minimum text size.
     */
    public ViewGroup getGroupSignPadKeyPadKeepRatioAndFitToFrame(float sWidth, float sHeight) {
        int width = (int) sWidth;
        int height = (int) sHeight;

        ViewGroup viewGroup = getSignPadDefaltStyleview(sWidth, sHeight);
        LinearLayout tooltipLayout = (LinearLayout) viewGroup.findViewById(10000);
        LinearLayout keyPadlayout = (LinearLayout) viewGroup.findViewById(12000);
        keyPadlayout.setOrientation(LinearLayout.HORIZONTAL);

        nativeSetSignPadLayoutSize((float) width, (float) height - (int) (OZStorage.padding_1 * (Build.VERSION.SDK_INT > 15 ? 4 : 10)));

        ICSignPadWnd[] icSignPadWnds = getSignGroup();

        if (icSignPadWnds.length > 1)
            icSignPadWnds = nativeGetSignGroupSort();

        float maxTextSize = 0;
        float totalWidth = 0;

        // totalWidth is summed only for groups of more than one. With a single pad it stays 0, the
        // float share becomes infinite, and the overflow check below cuts adjustWidth to the width
        // minus 2 padding_5.
        if (icSignPadWnds.length > 1) {
            maxTextSize = 10000f;
            for (int i = 0; i < icSignPadWnds.length; i++) {
                ICSignPadWnd child = icSignPadWnds[i];
                totalWidth += child.m_sWidth;
            }
        }
        viewList = new ArrayList<>();

        tooltipLayout.measure(0, 0);

        int curHeight = height - (OZStorage.padding_20 + tooltipLayout.getMeasuredHeight());
        int buttonTotalWidth = 0;
        for (int i = 0; i < icSignPadWnds.length; i++) {
            ICSignPadWnd child = icSignPadWnds[i];
            OZSignView signView = new OZSignView(getContext(), child, child.m_sWidth, child.m_sHeight, child.getCompWidth(), child.getCompHeight());
            View subWnd = getSignPadKeepRatioAndFitToFrameStyleSubView(child, signView, signView);
            viewList.add(signView);

            // 진짜 현재 만들 뷰의 무게
            float weightHeight = (child.m_sWidth / totalWidth) * 100f;

            float adjustWidth = (weightHeight / 100f) * (width - (OZStorage.padding_5 * 2));
            // Minimum share is 3 padding_5; a share already at the minimum that does not fit stops
            // the loop.
            float minWeight = (2 * OZStorage.padding_5) + OZStorage.padding_5;
            if (adjustWidth < minWeight) {
                adjustWidth = minWeight;
            }

            if (buttonTotalWidth + adjustWidth > (width - (OZStorage.padding_5 * 2))) {
                if (!(adjustWidth == minWeight)) {
                    adjustWidth = (width - buttonTotalWidth) - (OZStorage.padding_5 * 2);
                } else {
                    break;
                }
            }

            float textAudoSize = signView.getTextFullAutoSize(new Rect(0, 0, (int) (adjustWidth - (OZStorage.padding_5 * 2)), curHeight));
            if (textAudoSize < maxTextSize) {
                maxTextSize = textAudoSize;
            }
            keyPadlayout.addView(subWnd, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT, adjustWidth != 0 ? adjustWidth : weightHeight));
            if (width < 0) {
                subWnd.setVisibility(View.GONE);
            }
        }
        if (maxTextSize > 0) {
            for (int i = 0; i < viewList.size(); i++) {
                ((OZSignView) viewList.get(i)).mMinTextSize = maxTextSize;
            }
        }
        return viewGroup;
    }

    /**
     * Called from createSignView with KEEPRATIO, which reuses the keep-ratio builder in scroll
     * form; FITTOFRAME builds the fit-to-frame frame with a scrollable pad inside; any other type
     * gives null.
     */
    public ViewGroup getGroupSignPadKeyPadScrollable(int width, int height, int ViewTypeFitToFrame) {
        if (ViewTypeFitToFrame == SIGN_VIEW_TYPE_KEEPRATIO) {
            return getGroupSignPadKeyPadKeepRatio(width, height, true);
        }
        if (ViewTypeFitToFrame == SIGN_VIEW_TYPE_FITTOFRAME) {
            boolean tinyDevice = OZStorage.isSmallDevice(getContext());
            nativeSetSignPadLayoutSize((float) width, (float) height);

            isShow = true;

            ViewGroup viewGroup = getSignPadFitToFrameStyleView(width, height, tinyDevice, false);
            LinearLayout keyPadlayout = (LinearLayout) viewGroup.findViewById(12000);
            setGroupSignPadScrollable(width, height, keyPadlayout, tinyDevice, ViewTypeFitToFrame);
            return viewGroup;
        }
        return null;
    }

    /**
     * Zoom layout: one OZSignPadGroupWnd per member inside a frame sized to the union of the
     * members' bounds, each told whether it is the pad that opened the window.
     */
    public ViewGroup getGroupSignPadZoom() {
        FrameLayout frameLayout = new FrameLayout(getContext());

        ICSignPadWnd[] icSignPadWnds = getSignGroup();
        // Starts with extreme values so the first member's bounds replace them, then grows to
        // cover every member.
        mGroupRect.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE);

        for (int i = 0; i < icSignPadWnds.length; i++) {
            ICSignPadWnd child = icSignPadWnds[i];
            mGroupRect.set(Math.min(mGroupRect.left, child.getCompLeft()), Math.min(mGroupRect.top, child.getCompTop()), Math.max(mGroupRect.right, child.getCompRight()), Math.max(mGroupRect.bottom, child.getCompBottom()));
        }
        for (int i = 0; i < icSignPadWnds.length; i++) {
            ICSignPadWnd child = icSignPadWnds[i];
            OZSignPadGroupWnd subSignPad = new OZSignPadGroupWnd(getContext(), child, child.getCompWidth(), child.getCompHeight(), child.m_sWidth, child.m_sHeight, mGroupRect.width(), mGroupRect.height(), this == child);
            frameLayout.addView(subSignPad);
        }
        setOZButtonOnClickListener(OZSignPadInitButton, new ICSignPadWnd$9(this));
        setOZButtonOnClickListener(OZSignPadConfirmButton, new ICSignPadWnd$10(this));
        setPrevButtonOnClickListener(OZSignPadPrevButton, new ICSignPadWnd$11(this));
        setNextButtonOnClickListener(OZSignPadNextButton, new ICSignPadWnd$12(this));

        return frameLayout;
    }


    /**
     * Empty components report shape 0 without calling native code.
     */
    public int getGuideLineShapeType() {
        return isEmptyComponent() ? 0 : nativeGetGuideLineShapeType();
    }

    /**
     * These read the margins that onClick computes and stores in OZStorage before opening zoom
     * mode: y is the height, x the width.
     */
    protected int getIconMargin() {
        return OZStorage.m_SignPadiconMargin.y;
    }

    protected int getIconPrevNextMargin() {
        return OZStorage.m_SignPadPrevNexticonMargin.y;
    }

    protected int getIconPrevNextWidthMargin() {
        return OZStorage.m_SignPadPrevNexticonMargin.x;
    }

    protected int getIconWidthMargin() {
        return OZStorage.m_SignPadiconMargin.x;
    }

    /**
     * Ratio 0 lets getImagePathDataInternal derive the ratio itself.
     */
    protected String getImagePathData() {
        return getImagePathData(0);
    }

    protected String getImagePathData(float ratio) {
        return getImagePathDataInternal(getSignPathData(), ratio);
    }

    /**
     * Fit-to-frame layouts, except the keep-ratio scrollable type, use the dialog reset image with
     * the init keys.
     */
    @Override
    protected OZButton getInitButton() {
        if (isSignModePadLikeFitToFrameLayout() && !isSignModePadLikeScrollable_Type_KeepRatio()) {
            OZButton btn = getOZButtonFromResouce(getCancelButtonCustomBGResourceId(),
                    BG_DEF_SIGN_DIALOG_INIT, null, true);
            setOZButtonCommonInit(btn);
            return btn;
        }
        return super.getInitButton();
    }

    /**
     * Zoom-mode reset button; without a custom resource its text is black.
     */
    protected OZButton getInitButton_signpadZoom() {
        OZButton signpadInit = getOZButtonFromResouce(getCancelButtonCustomBGResourceId(),
                "resource/default_btn_init@2x.png", "sign.pad.reset", m_isIconType);
        if (!signpadInit.isResource()) {
            signpadInit.setTextColor(Color.BLACK);
        }
        setOZButtonCommonInit(signpadInit);
        return signpadInit;
    }

    ViewGroup getKeyPadGroupView() {
        return getKeyPadGroupView(null);
    }

    /**
     * Looks in the root of the given view, or in the controller's content when none is given;
     * without a controller the result is null. The id may belong to a RelativeLayout or to an
     * OZSignView, so callers test children by type.
     */
    ViewGroup getKeyPadGroupView(View view) {
        View rootView;
        if (view != null) {
            rootView = view.getRootView();
        } else {
            if (getDialogController() == null) return null;
            rootView = getDialogController().getContentView();
        }
        return (ViewGroup) rootView.findViewById(OZ_SIGNPAD_LAYOUT_KEYPAD_SIGNAREA);
    }

    public long getLastCommitTime() {
        return lastCommitTime;
    }

    public int getMySignViewType() {
        return m_signViewType;
    }

    /**
     * When the base class would not show a next button, the disabled image and key are used, so
     * the button still appears in fit-to-frame layouts.
     */
    @Override
    public OZButton getNextButton() {
        if (isSignModePadLikeFitToFrameLayout()) {
            boolean isDefBtn = super.isShowNextBtn();
            String btnImage = getNextButtonDefaultBGPath(!isDefBtn);
            OZButton btn = getOZButtonFromResouce(getNextButtonCustomBGResourceId(!isDefBtn),
                    btnImage, null, true);
            setOZButtonCommonInit(btn);
            return btn;
        }
        return super.getNextButton();
    }
    /**
     * The sign-pad key comes first, followed by the base class keys.
     */
    @Override
    protected String[] getNextButtonCustomBGResourceId(boolean ex) {
        ArrayList<String> buffer = new ArrayList<String>();
        String[] arrStrs = super.getNextButtonCustomBGResourceId(ex);
        buffer.add(ex ? CUSTOM_BG_RES_SIGNPAD_NEXTBTN_DISABLE : CUSTOM_BG_RES_SIGNPAD_NEXTBTN_ENABLE);
        for (int i = 0; i < arrStrs.length; i++) {
            buffer.add(arrStrs[i]);
        }
        return buffer.toArray(new String[buffer.size()]);
    }
    @Override
    protected String getNextButtonDefaultBGPath(boolean ex) {
        if(!isSealScanning() && isSignModePadLikeFitToFrameLayout() && !isSignModePadLikeScrollable_Type_KeepRatio()) {
            return ex ? BG_DEF_SIGN_DIALOG_NEXTD : BG_DEF_SIGN_DIALOG_NEXT;
        } else {
            return super.getNextButtonDefaultBGPath(ex);
        }
    }

    public float getPageViewZoomScale() {
        return getPageView().getZoomScale();
    }
    @Override
    public OZButton getPrevButton() {
        if(isSignModePadLikeFitToFrameLayout()) {
            boolean isDefBtn = super.isShowPrevBtn();
            String btnImage = getPrevButtonDefaultBGPath(!isDefBtn);
            OZButton btn = getOZButtonFromResouce(getPrevButtonCustomBGResourceId(!isDefBtn),
                    btnImage, null, true);
            setOZButtonCommonInit(btn);
            return btn;
        } else {
            return super.getPrevButton();
        }
    }

    @Override
    protected String[] getPrevButtonCustomBGResourceId(boolean ex) {
        ArrayList<String> buffer = new ArrayList<String>();
        String[] arrStrs = super.getPrevButtonCustomBGResourceId(ex);
        buffer.add(ex ? CUSTOM_BG_RES_SIGNPAD_PREVBTN_DISABLE : CUSTOM_BG_RES_SIGNPAD_PREVBTN_ENABLE);
        for (int i = 0; i < arrStrs.length; i++) {
            buffer.add(arrStrs[i]);
        }
        return buffer.toArray(new String[buffer.size()]);
    }
    @Override
    protected String getPrevButtonDefaultBGPath(boolean ex) {
        if(!isSealScanning() && isSignModePadLikeFitToFrameLayout() && !isSignModePadLikeScrollable_Type_KeepRatio()) {
            return ex ? BG_DEF_SIGN_DIALOG_PREVD : BG_DEF_SIGN_DIALOG_PREV;
        } else {
            return super.getPrevButtonDefaultBGPath(ex);
        }
    }

    /**
     * Never returns null; see mDummyRealSignRect.
     */
    public RectF getRealSignRect() {
        RectF nativeRect = nativeGetRealSignRect();
        if (nativeRect != null) {
            return nativeRect;
        } else {
            if (mDummyRealSignRect == null) {
                mDummyRealSignRect = new RectF();
                Log.e("OZViewer", "make dummy sign rect. something wrong must have happened.");
            }
            return mDummyRealSignRect;
        }
    }

    /**
     * Any failure while looking up the view, such as a missing content view, gives null.
     */
    public OZSignpadScrollView getScrollableScrollView() {
        View v = null;
        try {
            if (getDialogController() != null) {
                v = getDialogController().getContentView().findViewById(OZ_SIGNPAD_LAYOUT_KEYPAD_SIGNAREA_SCROLL);
            }
        } catch (Exception e) {
        }
        if (v == null || !(v instanceof OZSignpadScrollView))
            return null;
        return (OZSignpadScrollView) v;
    }

    /**
     * Assumes an open controller; callers must check getDialogController first.
     */
    public OZSignView getScrollableSignView() {
        View v = getDialogController().getContentView().findViewById(OZ_SIGNPAD_LAYOUT_KEYPAD_SIGNAREA);
        if (v == null || !(v instanceof OZSignView))
            return null;
        return (OZSignView) v;
    }

    public Bitmap getSignBitmap() {
        return bitmap;
    }

    public int getSignBytesLength() {
        return m_pointExtBytesLength;
    }

    public int getSignDrawMode() {
        return m_signDrawMode;
    }

    /**
     * While a group is linked the cached member array is returned; otherwise native code is asked,
     * and a null answer becomes an empty array with a log line.
     */
    public ICSignPadWnd[] getSignGroup() {
        if (mGroup != null) return mGroup.groups;

        ICSignPadWnd[] group = nativeGetSignGroup();
        if (group == null) {
            group = new ICSignPadWnd[0];
            Log.e("OZViewer", "SignGroup Empty");
        }
        return group;
    }

    public int getSignModeType() {
        // Members follow the main pad's mode while a group is set.
        ICSignPadWnd comp = mGroup != null ? mGroup.main : this;
        return comp.m_signModeType;
    }

    public float getSignOriginalHeight() {
        return m_sHeight;
    }

    public float getSignOriginalWidth() {
        return m_sWidth;
    }

    public int getSignPadBorderColor() {
        return m_borderColor;
    }

    /**
     * Builds the shared title, toolbar and sign-area frame used by the keep-ratio-and-fit-to-frame
     * layout; the remaining height is computed only to raise flag_signFrameHeight_zero, and the
     * sign area is then left to fill its parent.
     */
    public ViewGroup getSignPadDefaltStyleview(float sWidth, float sHeight) {
        flag_signFrameHeight_zero = false;

        final boolean isShowErease = isShowEraseButton();

        List<OZInputComponent.ToolbarButtonInfo> buttons = new ArrayList<OZInputComponent.ToolbarButtonInfo>();
        OZInputComponent.ToolbarButtonInfo buttonInfo = null;

        OZInputComponent.OZInputComponentDialogBuilder ozInputComponentDialogBuilder = new OZInputComponent.OZInputComponentDialogBuilder(this, getContext());
        ozInputComponentDialogBuilder.setTitle(getTooltip_2());
        String titleColor = System.getProperty(CUSTOM_COLOR_RES_SIGNPAD_TITLE);
        int t_color = Color.BLACK;
        if (titleColor != null) {
            try {
                t_color = Color.parseColor(titleColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ozInputComponentDialogBuilder.setTitleTextColor(t_color);
        if (isShowPrevNextBtn()) {
            buttons.add(new OZInputComponent.ToolbarButtonInfo(this, getPrevButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV, new ICSignPadWnd$25(this)));
            buttons.add(new OZInputComponent.ToolbarButtonInfo(this, getNextButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT, new ICSignPadWnd$26(this)));
        }
        final ICSignPadWnd$27 initBtnLis = new ICSignPadWnd$27(this);
        OZInputComponent.ToolbarButtonInfo init = new OZInputComponent.ToolbarButtonInfo(this, getInitButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_CLEAR, initBtnLis);
        buttons.add(init);

        final ICSignPadWnd$28 completeBtnLis = new ICSignPadWnd$28(this);
        final OZInputComponent.ToolbarButtonInfo complete = new OZInputComponent.ToolbarButtonInfo(this, getCompleteButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_OK, completeBtnLis);
        buttons.add(complete);

        ICSignPadWnd[] icSignPadWnds = getSignGroup();

        for (int i = 0; i < icSignPadWnds.length; i++) {
            if (icSignPadWnds[i].nativeIsShowReusableButton() && m_isIconType) {
                final ICSignPadWnd$29 reuseBtnLis = new ICSignPadWnd$29(this);
                buttonInfo = (new OZInputComponent.ToolbarButtonInfo(this, getReusableButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_REUSABLESIGN, reuseBtnLis));
                break;
            }
        }
        if (buttonInfo != null)
            buttons.add(buttonInfo);
        if (isShowErease) {
            View sub = getEraseGroup();
            OZInputComponent.ToolbarButtonInfo erease = new OZInputComponent.ToolbarButtonInfo(this, sub, INTPUTCOMPONENT_TOOLBAR_BUTTON_DRAW, null);
            buttons.add(erease);
        }
        addToolbarButtons(ozInputComponentDialogBuilder, buttons);

        ViewGroup viewGroup = (ViewGroup) ozInputComponentDialogBuilder.createCustomView();
        viewGroup.setPadding(0, 0, 0, 0);
        LinearLayout frame = (LinearLayout) viewGroup.findViewById(11000);
        LinearLayout tooltipPrevLayout = (LinearLayout) viewGroup.findViewById(11100);
        LinearLayout keyPadlayout = (LinearLayout) viewGroup.findViewById(11220);
        LinearLayout BtnParent = (LinearLayout) viewGroup.findViewById(11200);
        LinearLayout popupViewGroupParent = (LinearLayout) viewGroup.findViewById(9999);
        LinearLayout tooltip = (LinearLayout) viewGroup.findViewById(10000);
        LinearLayout realSignAreaParent = (LinearLayout) viewGroup.findViewById(12000);
        View cutView = viewGroup.findViewById(11121);

        boolean setCustomTitleBg = isCustomID(CUSTOM_BG_RES_SIGNPAD_TITLE);
        boolean setCustomViewBg = isCustomID(CUSTOM_BG_RES_SIGNPAD_VIEW);

        if (setCustomTitleBg && !setCustomResource(tooltip, CUSTOM_BG_RES_SIGNPAD_TITLE)) {
            setCustomTitleBg = false;
        }
        if (setCustomViewBg && !setCustomResource(realSignAreaParent, CUSTOM_BG_RES_SIGNPAD_VIEW)) {
            setCustomViewBg = false;
        }

        if (setCustomTitleBg || setCustomViewBg) popupViewGroupParent.setBackgroundColor(Color.WHITE);

        try {
            if(!setCustomTitleBg) {
                tooltip.setBackgroundDrawable(OZStorage.getDrawable(getResources()
                        .getAssets().open(OZStorage.getImagePath("resource/default_sign_bg_top.png"))));
            }
            if(!setCustomViewBg) {
                realSignAreaParent.setBackgroundDrawable(OZStorage.getDrawable(getResources()
                        .getAssets().open(OZStorage.getImagePath("resource/default_sign_bg_bottom.png"))));
            }
        } catch (IOException e) {
            Log.e("OZViewer", "resource/default_sign_bg.png is null : " + e.getMessage());
        }

        tooltip.setPadding(OZStorage.padding_10, 0, OZStorage.padding_10, 0);
        realSignAreaParent.setPadding(OZStorage.padding_5, OZStorage.padding_5, 0, OZStorage.padding_5);
        tooltipPrevLayout.setPadding(0, OZStorage.padding_5, 0, 0);

        frame.measure(0, 0);
        cutView.measure(0, 0);
        BtnParent.measure(0, 0);

        BtnParent.setPadding(0, OZStorage.padding_5, 0, OZStorage.padding_5);

        boolean customizedButton = BtnParent.getMeasuredWidth() > sWidth - OZStorage.padding_5;

        this.onDialogChangeOrientationResult(customizedButton, viewGroup, tooltipPrevLayout, keyPadlayout);

        float height = sHeight - realSignAreaParent.getPaddingTop() * 2 - tooltipPrevLayout.getPaddingTop() - BtnParent.getPaddingTop() * 2
                - (keyPadlayout.getVisibility() == View.VISIBLE ? BtnParent.getMeasuredHeight() : frame.getMeasuredHeight());

        if (height <= 0) {
            flag_signFrameHeight_zero = true;

            Log.e("OZViewer", "signpad keypad size(Height) is 0");
        }

        realSignAreaParent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return viewGroup;
    }


    /**
     * Wraps one member's view in a titled card with its own init and optional reusable button. The
     * member is marked shown and unchanged, and native code loads its own tooltip first, so the
     * title is that member's.
     */
    public View getSignPadFitToFrameStyleSubView(final ICSignPadWnd icSignPadWnd, View subView, final OZSignView sign, final OZButton reuseBtn, final OZButton initBtn, final boolean tinyDevice)
    {
        icSignPadWnd.isShow = true;
        icSignPadWnd.notChanged();
        icSignPadWnd.nativeGetTooltipTextOnlyThis();

        OZInputComponent.OZInputComponentDialogBuilder ozInputComponentDialogBuilder = new OZInputComponent.OZInputComponentDialogBuilder(this, getContext());
        ozInputComponentDialogBuilder.setUseCustomTitle(15);
        ozInputComponentDialogBuilder.setTitle(icSignPadWnd.getTooltip_2());
        ozInputComponentDialogBuilder.setTitleTextColor(Color.rgb(51, 51, 51));
        ozInputComponentDialogBuilder.setTitleTextSize(ozInputComponentDialogBuilder.getDefaultTitleTextSize() * 0.8f);
        ozInputComponentDialogBuilder.setTitleTextAlign(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        FrameLayout realSignArea = new FrameLayout(getContext());
        realSignArea.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        subView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        realSignArea.addView(subView);

        if (reuseBtn != null) {
            ozInputComponentDialogBuilder.addButton(setDialogIconSize(reuseBtn, tinyDevice, true), 11230, new ICSignPadWnd$23(this, sign));
        }

        ozInputComponentDialogBuilder.addButton(setDialogIconSize(initBtn, tinyDevice, true), 11230, new ICSignPadWnd$24(this, sign));
        ozInputComponentDialogBuilder.addView(realSignArea, 12000);

        View view = ozInputComponentDialogBuilder.createCustomView();
        view.findViewById(12000).setPadding(OZStorage.padding_5, 0, OZStorage.padding_5, OZStorage.padding_5);
        view.findViewById(10000).setPadding(OZStorage.padding_5, 0, OZStorage.padding_5, 0);
        view.findViewById(11000).setBackgroundColor(Color.rgb(217, 217, 217));
        view.findViewById(11000).setPadding(OZStorage.padding_20, OZStorage.padding_5, OZStorage.padding_5, OZStorage.padding_5);

        LinearLayout btnParent = (LinearLayout) view.findViewById(11200);
        btnParent.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Width 1 with weight 1 lets the title area take all leftover width beside the buttons.
        view.findViewById(11220).setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    /**
     * Fit-to-frame outer frame: prev/next, confirm and cancel buttons placed by the rows below, an
     * optional erase toggle, and a horizontal sign area.
     */
    public ViewGroup getSignPadFitToFrameStyleView(int sWidth, int sHeight, boolean tinyDevice, boolean verticalBtn)
    {
        OZInputComponent.OZInputComponentDialogBuilder ozInputComponentDialogBuilder = new OZInputComponent.OZInputComponentDialogBuilder(this, getContext());
        ozInputComponentDialogBuilder.setUseCustomTitle(7);

        // each row: { layout id, toolbar button type }
        int[][] buttonLayer = verticalBtn ? new int[][] {
                { 11210, 1 },
                { 11230, 3 },
                { 12000, 4 },
                { 12000, 5 }

        } : new int[][] {
                { 11210, 1 },
                { 11210, 3 },
                { 11230, 5 },
                { 11230, 4 }
        };

        OZButton prevBtn = null;
        OZButton nextBtn = null;

        if (isShowPrevNextBtn()) {
            prevBtn = setDialogIconSize(getPrevButton(), tinyDevice, true);
            nextBtn = setDialogIconSize(getNextButton(), tinyDevice, true);
            ozInputComponentDialogBuilder.addPrevNextButton(prevBtn, nextBtn,
                    buttonLayer[0][0], buttonLayer[1][0],
                    buttonLayer[0][1], buttonLayer[1][1],
                    new ICSignPadWnd$19(this), new ICSignPadWnd$20(this));
        }
        final OZButton confirmBtn = setDialogIconSize(verticalBtn ? getConfirmVButton() : getConfirmButton(), tinyDevice, true);
        final OZButton cancelBtn = setDialogIconSize(verticalBtn ? getCancelVButton() : getCancelButton(), tinyDevice, true);
        ozInputComponentDialogBuilder.addButton(confirmBtn, buttonLayer[2][0], buttonLayer[2][1], new ICSignPadWnd$21(this));
        ozInputComponentDialogBuilder.addButton(cancelBtn, buttonLayer[3][0], buttonLayer[3][1], new ICSignPadWnd$22(this));

        // The erase toggle is added only if every shown button plus it, with padding_10 each, fits
        // the width; unknown widths are measured first. It goes next to prev/next when they are
        // shown.
        if (isShowEraseButton()) {
            OZSignPadEraseGroupVIew btn = getEraseGroup(tinyDevice);
            View[] arr = verticalBtn ? new View[]{prevBtn, nextBtn, btn}
                    : new View[]{prevBtn, nextBtn, cancelBtn, confirmBtn, btn};

            int totalWidth = OZStorage.padding_10 * arr.length;
            for (int i = 0; i < arr.length; i++) {
                if (arr[i] != null) {
                    int currentItemWidth = 0;
                    if (arr[i].getLayoutParams() != null && arr[i].getLayoutParams().width > 0) {
                        currentItemWidth = arr[i].getLayoutParams().width;
                    } else {
                        arr[i].measure(0, 0);
                        currentItemWidth = arr[i].getMeasuredWidth();
                    }
                    totalWidth += currentItemWidth;
                }
            }

            if (totalWidth <= sWidth) {
                ozInputComponentDialogBuilder.addView(btn, isShowPrevNextBtn() ? 11220 : 11210);
            }
        }

        ViewGroup viewGroup = (ViewGroup) ozInputComponentDialogBuilder.createCustomView();
        viewGroup.setBackgroundColor(Color.rgb(69, 68, 78));

        LinearLayout btnParent = (LinearLayout) viewGroup.findViewById(11200);
        LinearLayout frameLayout = (LinearLayout) viewGroup.findViewById(10000);
        LinearLayout keyPadlayout = (LinearLayout) viewGroup.findViewById(12000);
        frameLayout.setPadding(OZStorage.padding_10, 0, OZStorage.padding_10, 0);
        keyPadlayout.setPadding(OZStorage.padding_10, 0, OZStorage.padding_10, OZStorage.padding_10);
        btnParent.setPadding(OZStorage.padding_5, OZStorage.padding_10, OZStorage.padding_5, OZStorage.padding_10);

        keyPadlayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        keyPadlayout.setOrientation(LinearLayout.HORIZONTAL);

        return viewGroup;
    }

    public int getSignPadIconPos() {
        return m_SignPadIconPos;
    }

    /**
     * Card for one member without a title and without buttons; the member is marked shown and
     * unchanged and loads its tooltip first.
     */
    public View getSignPadKeepRatioAndFitToFrameStyleSubView(final ICSignPadWnd icSignPadWnd, View subView, final OZSignView sign)
    {
        icSignPadWnd.isShow = true;
        icSignPadWnd.notChanged();
        icSignPadWnd.nativeGetTooltipTextOnlyThis();

        OZInputComponent.OZInputComponentDialogBuilder ozInputComponentDialogBuilder = new OZInputComponent.OZInputComponentDialogBuilder(this, getContext());
        ozInputComponentDialogBuilder.setUseCustomTitle(0);

        FrameLayout realSignArea = new FrameLayout(getContext());
        realSignArea.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        subView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        realSignArea.addView(subView);
        ozInputComponentDialogBuilder.addView(realSignArea, 12000);

        View view = ozInputComponentDialogBuilder.createCustomView();
        view.findViewById(12000).setPadding(0, 0, OZStorage.padding_5, 0);

        return view;
    }

    public int getSignPadPrevNextIconPos() {
        return m_prevNextIconPosition;
    }

    /**
     * Never returns null; see mDummySignPadRect.
     */
    public RectF getSignPadRect() {
        RectF nativeRect = nativeGetSignPadRect();
        if (nativeRect != null) {
            return nativeRect;
        } else {
            if (mDummySignPadRect == null) {
                mDummySignPadRect = new RectF();
                Log.e("OZViewer", "make dummy pad rect. something wrong must have happened.");
            }
            return mDummySignPadRect;
        }
    }

    public OZPathSkia getSignPath() {
        return m_path;
    }

    public StringBuffer getSignPathData() {
        return m_path_buffer;
    }

    public StringBuffer getSignPathLastData() {
        return m_path_last_buffer;
    }

    public int getSignPenColor() {
        return m_signPenColor;
    }

    public SignPadWndPenThicknessController getSignPenThick() {
        return mThick;
    }

    public int getSignPressureMode() {
        return m_signPressureMode;
    }

    public float getSignTextSize() {
        return m_textSize;
    }

    public int getSignViewType() {
        ICSignPadWnd comp = mGroup != null ? mGroup.main : this;
        return comp.getMySignViewType();
    }

    public String[] getTextTokens() {
        return m_text_tokens;
    }

    public OZTypeface getTextTypeface() {
        return m_typeface;
    }

    /**
     * Zero when the component has no tooltip.
     */
    public int getTooltipHeight() {
        int i = 0;
        if (hasTooltip())
            i += m_tooltipHeight;
        return i;
    }

    /**
     * Gravity 17 is Gravity.CENTER and width -1 is MATCH_PARENT.
     */
    LinearLayout getTooltipLayout() {
        LinearLayout tooltipLayout = new LinearLayout(this.getContext());
        tooltipLayout.setGravity(17);
        tooltipLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, this.getTooltipHeight()));
        return tooltipLayout;
    }

    protected int getTooltipLayoutHeightMargin() {
        return getTooltipHeight();
    }

    /**
     * Single-line title text; size unit 1 is TypedValue.COMPLEX_UNIT_DIP and colour -16777216 is
     * opaque black.
     */
    TextView getTooltipTextView() {
        TextView tooltipTextView = new TextView(getContext());
        tooltipTextView.setText(getTooltip_2());
        tooltipTextView.setTextSize(1, getOZInputComponentTitleTextSize());
        tooltipTextView.setSingleLine();
        tooltipTextView.setGravity(getOZInputComponentTitleTextAlign());
        tooltipTextView.setPadding(0, 0, 0, 0);
        tooltipTextView.setTextColor(-16777216);
        return tooltipTextView;
    }

    LinearLayout getTooltipTopLayout(TextView tooltipTextView) {
        LinearLayout tooltipLayout = new LinearLayout(this.getContext());
        tooltipLayout.setGravity(17);
        tooltipLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, this.getTooltipHeight()));
        tooltipLayout.setPadding(OZStorage.padding_10, OZStorage.padding_5, OZStorage.padding_10, OZStorage.padding_5);
        if (isSignModeZoom()) {
            tooltipLayout.setBackgroundColor(Color.WHITE);
        }
        tooltipLayout.addView(tooltipTextView, new LinearLayout.LayoutParams(-1, -1));
        return tooltipLayout;
    }

    /**
     * Same choice as getUpdateImagePathData(float) with the ratio derived.
     */
    protected String getUpdateImagePathData() {
        if (isEmptyComponent()) return getLastImagePathData(0);
        else return getImagePathData(0);
    }

    /**
     * Null or empty group names mean no group.
     */
    public boolean hasGroup() {
        return (m_groupName != null) && !("".equals(m_groupName));
    }

    public boolean hasSignPathData() {
        synchronized (getSignPathData()) {
            return getSignPathData().length() > 0;
        }
    }

    public boolean hasSignPathLastData() {
        synchronized (getSignPathLastData()) {
            return getSignPathLastData().length() > 0;
        }
    }

    public boolean hasUpdatePath() {
        return nativeExistUpdateTempPath();
    }

    /**
     * Stroke for no pressure, fill for pressure or clear modes.
     */
    public void initPaintStyle(int i, Paint paint) {
        paint.setStyle(this.isSignPressureNoneMode(i) ? Paint.Style.STROKE : Paint.Style.FILL);
    }

    public boolean isBitmapClear() {
        return isBitmapClear;
    }

    public boolean isEraseMode() {
        // Members of a group answer with the main pad's erase mode.
        return mGroup != null && mGroup.main != this ? mGroup.main.isEraseMode() : this.mEraseMode;
    }

    /**
     * Always true here, so every serialized header carries "keepratio".
     */
    public boolean isKeepRatioSign() {
        return true;
    }

    public boolean isKeepTextAfterSign() {
        return nativeIsKeepTextAfterSign();
    }

    /**
     * Opening waits for the keyboard when one is up, text input is active, or the edit tooltip is
     * shown and the open dialog is not an embedded sign pad, but only when no dialog is open or
     * this pad is not shown.
     */
    @Override
    protected boolean isOpenKeyboard() {
        return (OZStorage.getKeyBoardSize(this.getContext()) > 0
                || this.isAcceptiongText()
                || (this.isShowEditTextTooltip() && (this.getOpenDialogComponent() == null || this.getOpenDialogComponent().getComponentType() != SIGNPAD || !((ICSignPadWnd) this.getOpenDialogComponent()).isSignModeEmbedded())))
                && (this.getOpenDialogComponent() == null || !isShow);
    }

    /**
     * True only when none of the no-scan, click or prev/next statuses is set and native code names
     * the external module tested here.
     */
    public boolean isSealScanning() {
        String externalModule = nativeGetExternalModule();
        return !isStatus(STATUS_SIGN_IS_NO_SCAN)
                && !isStatus(STATUS_CLICK)
                && !isStatus(STATUS_PREVNEXT)
                && externalModule != null
                && externalModule.equals("OZSignPad_Union_Sync");
    }
    @Override
    public boolean isShow() {
        return isShow;
    }

    /**
     * Empty components never show the erase button.
     */
    public boolean isShowEraseButton() {
        return isEmptyComponent() ? false : nativeShowEraseButton();
    }

    public boolean isShowThis() {
        return showThis;
    }

    public boolean isSignDrawBitmapMode() {
        return getSignDrawMode() == SIGNDRAW_BITMAP;
    }

    public boolean isSignDrawPathMode() {
        return getSignDrawMode() == SIGNDRAW_PATH;
    }

    public boolean isSignModeDialog() {
        return getSignModeType() == SIGNMODE_DIALOG;
    }

    public boolean isSignModeEmbedded() {
        return getSignModeType() == SIGNMODE_EMBEDDED;
    }

    public boolean isSignModeKeyPadLike() {
        return isSignModePad() || isSignModeEmbedded();
    }

    public boolean isSignModePad() {
        return getSignModeType() == SIGNMODE_PAD;
    }

    public boolean isSignModePadLike() {
        return isSignModePad() || isSignModeDialog() || isSignModeEmbedded();
    }

    /**
     * Includes KEEPRATIO_AND_FITTOFRAME, unlike the layout check below: view type 5 is
     * fit-to-frame for ratio purposes but uses its own builder.
     */
    public boolean isSignModePadLikeFitToFrame() {
        return isSignModePadLike() && ((isSignViewFitToFrame() || isSignViewFitToFrameAndKeepRatio() || isSignViewFitToFrameVerticalAlign() || isSignViewKeepRationAndFitToFrame()));
    }

    public boolean isSignModePadLikeFitToFrameLayout() {
        return isSignModePadLike() && (isSignViewFitToFrame() || isSignViewFitToFrameAndKeepRatio() || isSignViewFitToFrameVerticalAlign());
    }

    public boolean isSignModePadLikeKeepRatio() {
        return isSignModePadLike() && (isSignViewKeepRatio());
    }

    public boolean isSignModePadLikeKeepRatioAndFitToFrame() {
        return isSignModePadLike() && (isSignViewKeepRationAndFitToFrame());
    }

    public boolean isSignModePadLikeScrollable() {
        return isSignModePadLike() && (isSignViewScrollable());
    }

    /**
     * Scrollable view type whose scroll variant is keep-ratio; the button getters use it to keep
     * the keep-ratio images.
     */
    public boolean isSignModePadLikeScrollable_Type_KeepRatio() {
        return isSignModePadLikeScrollable() && m_signViewTypeScrollable_Type == SIGN_VIEW_TYPE_KEEPRATIO;
    }

    public boolean isSignModeZoom() {
        return getSignModeType() == SIGNMODE_ZOOM;
    }

    public boolean isSignPadKeepBackgroundColor() {
        return nativeIsSignPadBackgroundColor();
    }

    public boolean isSignPressureClearMode() {
        return isSignPressureClearMode(this.getSignPressureMode());
    }

    public boolean isSignPressureClearMode(int pressureMode) {
        return pressureMode < PRESSURE_NONE;
    }

    public boolean isSignPressureMode() {
        return this.isSignPressureMode(this.getSignPressureMode());
    }

    public boolean isSignPressureMode(int pressureMode) {
        return pressureMode > PRESSURE_NONE;
    }

    public boolean isSignPressureNoneMode() {
        return this.isSignPressureNoneMode(this.getSignPressureMode());
    }

    public boolean isSignPressureNoneMode(int pressureMode) {
        return pressureMode == PRESSURE_NONE;
    }

    public boolean isSignViewFitToFrame() {
        return getSignViewType() == SIGN_VIEW_TYPE_FITTOFRAME;
    }

    public boolean isSignViewFitToFrameAndKeepRatio() {
        return isSignViewFitToFrameAndKeepRatio(false);
    }

    public boolean isSignViewFitToFrameAndKeepRatio(boolean ignoreExternalGroupInfo) {
        return (ignoreExternalGroupInfo ? getMySignViewType() : getSignViewType()) == SIGN_VIEW_TYPE_FITTOFRAME_AND_KEEPRATIO;
    }

    public boolean isSignViewFitToFrameVerticalAlign() {
        return getSignViewType() == SIGN_VIEW_TYPE_FITTOFRAME_VERTICAL_ALIGN;
    }

    public boolean isSignViewKeepRatio() {
        return getSignViewType() == SIGN_VIEW_TYPE_KEEPRATIO;
    }

    public boolean isSignViewKeepRationAndFitToFrame() {
        return getSignViewType() == SIGN_VIEW_TYPE_KEEPRATIO_AND_FITTOFRAME;
    }

    public boolean isSignViewScrollable() {
        return getSignViewType() == SIGN_VIEW_TYPE_SCROLLABLE;
    }

    public boolean isTracingOutLine() {
        return nativeIsTracingOutline();
    }

    @Override
    protected boolean isUpdateWithClose() {
        return true;
    }

    /**
     * Empty components never report reusable data.
     */
    public boolean isUseReusableData() {
        return isEmptyComponent() ? false : nativeIsReusableData();
    }

    // toolbar button types: 0 prev, 1 next, 2 init, 3 confirm, 5 reuse, 6 erase
    @Override
    protected ArrayList leftToolbarButtonsDefaultOrder() {
        // Only keep-ratio, scrollable and keep-ratio-and-fit-to-frame layouts use toolbar orders;
        // others get empty lists from both order methods.
        ArrayList<Integer> pre_buttons = new ArrayList<Integer>();
        if (!isSignModePadLikeKeepRatio() && !isSignModePadLikeScrollable() && !isSignModePadLikeKeepRatioAndFitToFrame())
            return pre_buttons;
        // With left prev/next: align 0 puts every button on the left, align 1 none, any other
        // align only prev and next. The right-hand list takes the rest, so each button appears on
        // exactly one side.
        if (keypad_prevNextBtnLeftPos()) {
            if (m_buttonAlign == 0) {
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV);
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT);
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_REUSABLESIGN);
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_CLEAR);
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_DRAW);
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_OK);
            } else if (m_buttonAlign == 1) {
                return pre_buttons;
            } else {
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV);
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT);
            }
        } else {
            // Without left prev/next: align 1 puts nothing on the left; any other align puts prev,
            // reusable, clear and draw there, and align 0 also OK and next. With align 2 the right
            // side gets OK and next.
            if (m_buttonAlign == 1) {
                return pre_buttons;
            }
            pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV);
            pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_REUSABLESIGN);
            pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_CLEAR);
            pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_DRAW);
            if (m_buttonAlign == 0) {
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_OK);
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT);
            }
        }
        return pre_buttons;
    }

    /**
     * Viewer positions just add the row. Sign-area positions also set padding and gravity: the top
     * gets padding only while prev/next are shown and aligns to its bottom, the bottom always gets
     * padding and aligns to its top. Unknown positions add nothing.
     */
    void linearLayoutPreNextSetting(LinearLayout prenext)
    {
        LinearLayout viewArea = null;
        if(m_prevNextIconPosition == SIGNPADPREVNEXTICONPOS_VIEWERTOP || m_prevNextIconPosition == SIGNPADPREVNEXTICONPOS_VIEWERTOP_LEFT) {
            viewArea = linearLayoutViewerTop;
        } else if(m_prevNextIconPosition == SIGNPADPREVNEXTICONPOS_VIEWERBOTTOM || m_prevNextIconPosition == SIGNPADPREVNEXTICONPOS_VIEWERBOTTOM_LEFT) {
            viewArea = linearLayoutViewerBottom;
        } else if(m_prevNextIconPosition == SIGNPADPREVNEXTICONPOS_SIGNTOP || m_prevNextIconPosition == SIGNPADPREVNEXTICONPOS_SIGNTOP_LEFT) {
            viewArea = linearLayoutSignTop;
            viewArea.addView(prenext);

            if(isShowPrevNextBtn()) {
                viewArea.setPadding(0, OZStorage.padding_10, 0 , OZStorage.padding_10);
            }

            viewArea.setGravity(Gravity.BOTTOM);
            return ;
        } else if(m_prevNextIconPosition == SIGNPADPREVNEXTICONPOS_SIGNBOTTOM || m_prevNextIconPosition == SIGNPADPREVNEXTICONPOS_SIGNBOTTOM_LEFT) {
            viewArea = linearLayoutSignBottom;
            viewArea.addView(prenext);
            viewArea.setPadding(0, OZStorage.padding_10, 0 , OZStorage.padding_10);
            viewArea.setGravity(Gravity.TOP);
            return ;
        } else {
            return ;
        }
        viewArea.addView(prenext);
    }

    /**
     * Same placement for the icon row, except that the sign-top position always gets padding.
     */
    void linearLayoutSetting(LinearLayout main)
    {
        LinearLayout viewArea ;
        if (m_SignPadIconPos == SIGNPADICONPOS_VIEWERTOP)
        {
            viewArea = linearLayoutViewerTop;
        }

        else if (m_SignPadIconPos == SIGNPADICONPOS_VIEWERBOTTOM)
        {
            viewArea = linearLayoutViewerBottom;
        }

        else if (m_SignPadIconPos == SIGNPADICONPOS_SIGNTOP)
        {
            viewArea = linearLayoutSignTop;
            viewArea.addView(main);
            viewArea.setPadding(0, OZStorage.padding_10, 0, OZStorage.padding_10);
            viewArea.setGravity(Gravity.BOTTOM);
            return;
        }
        else if (m_SignPadIconPos == SIGNPADICONPOS_SIGNBOTTOM)
        {
            viewArea = linearLayoutSignBottom;
            viewArea.addView(main);
            viewArea.setPadding(0, OZStorage.padding_10, 0, OZStorage.padding_10);
            viewArea.setGravity(Gravity.TOP);
            return;

        }
        else
            return;

        viewArea.addView(main);
    }

    /**
     * Value 1 selects the custom UI variant of the native conversion.
     */
    public String makeFitToFrameString(int customViewSize, String sinedata, int width, int height) {
        if (customViewSize == 1)
            return nativeMakeFitToFrameCustomUI(sinedata, width, height);
        return nativeMakeFitToFrame(sinedata, width, height);
    }

    public void moveComponent() {
        nativeOnMoveComponent();
    }

    public void moveTempPath(float x, float y, byte[] nativePoint, Path path) {
        nativeTempPathMove(x, y, nativePoint, path);
    }

    /**
     * Rounded to three decimals like endUpdateTempPath.
     */
    public void moveUpdateTempPath(float x, float y, byte[] nativePoint) {
        nativeUpdateTempPathMove(Float.valueOf(String.format(Locale.ENGLISH, "%.3f", x)),
                Float.valueOf(String.format(Locale.ENGLISH, "%.3f", y)),
                nativePoint);
    }
    public native boolean nativeIsShowReusableButton();
    public native double nativeGetLocationLatitude();
    public native double nativeGetLocationLongitude();

    @Override
    public native void nativeOnClickCustomUI();

    @Override
    public native void nativeOnFocus(boolean focus);

    public native void nativeOnImageData(String _str);

    public native void nativeOnKeyboardEvent(boolean show);

    public native void nativeRealSignDraw(Canvas _canvas, float paramFloat1, float paramFloat2, float _ratio);

    protected native void nativeSetSimpleSingViewPath(String _str, float originalWidth, float originalHeight, int _left, int _top, float _ratio);

    public native void nativeSetTouch(boolean isDown);

    public native void nativeUpdateReusableSignPath();

    public void notChanged() {
        isChanged = false;
    }

    /**
     * Entry point for opening the pad. It filters disabled, non-form and blocked cases, links the
     * group, then opens by mode.
     */
    public void onClick() {
        if (!getComponentEnabled() || !isEform()) {
            setStatus(STATUS_NONE);
            return;
        }

        // When no dialog may open, the status is reset if nothing is open, and an inline-rendered
        // pad that belongs to another open component is closed.
        if (!ableOpenInputComponentDialog()) {
            if (getDialogController() == null) {
                setStatus(STATUS_NONE);
            }

            if (isInputRender() && getOpenDialogComponent() != this && !isShow) {
                onCloseInputComponent(false);
            }
            OnShowPrevNextClickStopRender(false);

            return;
        }
        // A repeat click on an already open keep-ratio pad is ignored.
        if (isSignModePadLikeKeepRatio() && isShow)
            return;

        // The pad opens here when it came from an open-component request or custom events are not
        // allowed; otherwise the focus event is sent out and the pad closes instead.
        if (isStatus(STATUS_FROM_OPEN_COMPONENT) || !allowEFormCustomEvent()) {
            if (nativeTryUseCustomUI()) {
                OnShowPrevNextClickStopRender(false);
                nativeOnClickCustomUI();
                return;
            }

            nativeOnClick(!isStatus(STATUS_CLICK));
            openInputComponentDialog(this);
            nativeOnFocus(true);

            if (isStatus(new int[]{STATUS_DISABLE, STATUS_INVISIBLE})) {
                nativeOnFocus(false);
                OnShowPrevNextClickStopRender(false);
                closeInputComponentDialog();

                return;
            }
            cancelIgnoreEvent();
        } else {
            callEFormCustomEventFocus();
            OnShowPrevNextClickStopRender(false);
            onCloseInputComponent(true, 0);

            return;
        }

        initProp();
        setEraseMode(false);
        ICSignPadWnd[] icSignPadWnds = getSignGroup();

        // Every member gets a group link pointing at this pad. Members other than this one are
        // unmarked and take this pad's prev/next ids, so navigation leaves from the whole group.
        for (int i = 0; i < icSignPadWnds.length; i++) {
            icSignPadWnds[i].mGroup = new ICSignPadWnd$ICSignGroup(this, icSignPadWnds[i], icSignPadWnds);
            if (this != icSignPadWnds[i]) {
                icSignPadWnds[i].setShowThis(false);
                icSignPadWnds[i].setPrevCompId(getPrevCompId());
                icSignPadWnds[i].setNextCompId(getNextCompId());
            } else {
                setShowThis(true);
            }
            icSignPadWnds[i].isShow = true;
        }
        if (isSignModeKeyPadLike()) {
            // Key-pad mode only shows the keyboard and records its height here; embedded mode
            // opens its window at screen width. Both then ask the handler to move the component.
            if (isSignModePad()) {
                showKeyBoard();
                m_pad_height = OZStorage.getKeyBoardSize(getContext());
            } else {
                showWindow(OZStorage.getScreenSize(getContext()).x);
            }

            mHandler.requestMoveComponent();
        } else if (isSignModeDialog()) {
            repaint();
            showWindow(OZStorage.getScreenSize(getContext()).x);
        } else if (isSignModeZoom()) {
            OZStorage.m_SignPadiconMargin = getSignPadIconMargin(getContext());
            OZStorage.m_SignPadPrevNexticonMargin = getSignPadPrevNextIconMargin(getContext());

            long dealy = 0;
            boolean scrollIgnorerecovery = false;
            OZPageView pageView = getPageView();
            if (pageView != null) {
                // A zero-sized component is laid out first so the zoom window has a size.
                if (getWidth() == 0 || getHeight() == 0) {
                    pageView.checkInputControl(pageView.getWidth(), pageView.getHeight(), this);
                }

                scrollIgnorerecovery = pageView.isIgnoreScrollEvent();
            }

            if (getPageView() != null) {
                OZPageView.OnFindCompWndListenerBase ozp = new ICSignPadWnd$33(this);
                getPageView().findComp(ozp, false);
                if (ozp.getObjResult() != null) dealy = (Long) ozp.getObjResult();
            }
            // If scroll events were already being ignored and this is not a prev/next move, the
            // zoom window is not opened.
            if (scrollIgnorerecovery == true && !isStatus(STATUS_PREVNEXT)) {
                return;
            }
            // After the delay found on the page, scroll events are ignored and the window opens
            // unless the pad was disposed.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!_isDispose) {
                        beginIgnoreScrollEvent();
                        showWindow(OZStorage.getScreenSize(getContext()).x);
                    }
                }

            }, dealy);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A turn to landscape or portrait closes the dialog unless the component is empty or shows
        // a custom view.
        if (!isEmptyComponent() && icSignPadWndCustom == null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                closeInputComponentDialog();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Key-pad mode asks the handler to react after 300 ms; an open zoom window closes instead,
        // since it was sized to the old bounds.
        if (isSignModePad()) {
            mHandler.requestSizeChanged(300);
        } else if (isSignModeZoom() && isDialogShowing()) {
            closeWindow();
        }
    }

    /**
     * Allocated once in realDraw and reused on every draw.
     */
    private Rect mRealDraw_SrcRect;
    private RectF mRealDraw_DstRect;
    @Override
    protected void realDraw(Canvas canvas, float fScaledLeft, float fScaledTop, float fScaledRight, float fScaledBottom, float fTotalScale, int nTextSize, Typeface typeface) {
        // Records the bounds, text size and typeface for later use, fills the kept background,
        // draws the bitmap or path, then the plain background when nothing else covered it.
        OZTypeface ozTypeFace = new OZTypeface(canvas, typeface);

        // Bounds start one pixel in from the scaled left and top.
        float left = fScaledLeft + 1;
        float top = fScaledTop + 1;
        setComponentBounds(left, top,
                fScaledRight, fScaledBottom, fTotalScale);

        if (mTempRectF == null) {
            mTempRectF = new RectF();
            mRealDraw_DstRect = new RectF();
            mRealDraw_SrcRect = new Rect();
        }

        mTempRectF.set(left, top, fScaledRight, fScaledBottom);

        // Text size is kept positive; 10 at scale 1.5 gives 15.
        m_textSize = Math.abs(nTextSize * fTotalScale);
        m_typeface = ozTypeFace;

        canvas.save();
        canvas.clipRect(mTempRectF);

        boolean setButtonBg = false;

        if (isSignPadKeepBackgroundColor()) {
            if (getComponentBackGroundAlpha() == 255 && !isSignModeZoom()) {
                canvas.drawColor(getComponentBackGroundColor() | (getComponentBackGroundAlpha() << 24));
            }
        }

        if (isSignDrawBitmapMode()) {
            setButtonBg = realDraw_Bitmap(canvas, mTempRectF);
        } else if (!isSignModeDialog()) {
            setButtonBg = realDraw_Path(canvas, mTempRectF, fTotalScale);
        }

        if (setButtonBg) {
            drawButton(canvas, mTempRectF);
        }

        canvas.restore();
    }

    /**
     * Removes the view 200 ms later, but only if the handler still exists and the view is still
     * attached, then closes any dialog with the erase flag and clears the path text.
     */
    @Override
    public void removeFromParent() {
        isShow = false;
        if (getParent() != null) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mHandler != null && getParent() != null)
                        ((ViewGroup) getParent()).removeView(ICSignPadWnd.this);
                }

            }, 200l);
        }

        if (getDialogController() != null)
            closeInputComponentDialogInternal(true);
        clearSignPathData();
    }


    /**
     * Creates the holder when missing; marking it invalid with a timestamp leaves the next drawing
     * to decide it is stale.
     */
    public void requestClearRealDrawPath() {
        ICSignPadWnd$RealDrawPath path = _realDraw_Path_Last;
        if (path == null) {
            path = new ICSignPadWnd$RealDrawPath(this);
            _realDraw_Path_Last = path;
        }
        path.valid = false;
        path.requestTime = System.currentTimeMillis();
    }

    public void requestRepaint() {
        if(mHandler != null && !isEmptyComponent())
            mHandler.requestRepaint();
    }

    /**
     * Fit-to-frame pads whose sign view is missing or not ready only invalidate the drawing.
     * Otherwise a new path is queued with mode, thickness and data.
     */
    public void requestUpdateRealDrawPath() {
        if (mHandler != null && !isEmptyComponent()) {
            boolean fitToFrame = this.isSignModePadLikeFitToFrame();
            if (fitToFrame && (mSignView == null || !mSignView.isReadySignPath())) {
                this.requestClearRealDrawPath();
            } else {
                final ICSignPadWnd$RealDrawPath path = new ICSignPadWnd$RealDrawPath_RepaintCallback(this);
                path.fitToFrame = fitToFrame;
                path.pressureMode = this.getSignPressureMode();
                path.strokeWidth = getSignPenThick().getThickness();
                float ratio = 0;
                // Unchanged data, with no reusable sign either, is sent as null. Changed data in a
                // non-fit layout uses the component ratio, for example 300 by 100 gives "3.0000:";
                // fit-to-frame passes 0 so the header code derives it.
                boolean unchanged = (!isChanged && !nativeIsReusableData());
                if (!unchanged && !fitToFrame) ratio = fitToFrame ? -1 : (m_sWidth / m_sHeight);
                path.data = unchanged ? null : getImagePathData(ratio);
                path.valid = true;
                mHandler.requestRealDrawPathUpdate(path);
            }
        }
    }

    /**
     * Under the path lock, clears the no-meta flag and resets the meta thickness in slot 2 to 0.
     */
    public void restPenWidth() {
        synchronized (getSignPathData()) {
            if (getSignPenThick().isHasNoMetaSign()) {
                getSignPenThick().setHasNoMetaSign(false);
            }
            if (getSignPenThick().isMeta()) {
                getSignPenThick().setThickness(2, 0.0f);
            }
        }
    }

    /**
     * Counterpart of leftToolbarButtonsDefaultOrder; the same align values decide which buttons
     * come here.
     */
    @Override
    protected ArrayList rightToolbarButtonsDefaultOrder() {
        ArrayList<Integer> pre_buttons = new ArrayList<Integer>();

        if (!isSignModePadLikeKeepRatio() && !isSignModePadLikeScrollable() && !isSignModePadLikeKeepRatioAndFitToFrame())
            return pre_buttons;

        if (keypad_prevNextBtnLeftPos()) {
            if (m_buttonAlign == 0) {
                return pre_buttons;
            } else if (m_buttonAlign == 1) {
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV);
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT);
            }
            pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_REUSABLESIGN);
            pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_CLEAR);
            pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_DRAW);
            pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_OK);
        } else {
            if (m_buttonAlign == 0) {
                return pre_buttons;
            } else if (m_buttonAlign == 1) {
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV);
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_REUSABLESIGN);
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_CLEAR);
                pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_DRAW);
            }
            pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_OK);
            pre_buttons.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT);
        }
        return pre_buttons;
    }

    /**
     * Unmarks every other member; if any changed, the background of each key-pad sub view is
     * redrawn to show the new selection.
     */
    void selectSignPad(View view) {
        ICSignPadWnd[] subWnds = getSignGroup();
        boolean changesigngroup = false;

        for (int i = 0; i < subWnds.length; i++) {
            if (this != subWnds[i] && subWnds[i].isShowThis()) {
                subWnds[i].setShowThis(false);
                changesigngroup = true;
            }
        }

        if (changesigngroup) {
            ViewGroup mReal = getKeyPadGroupView(view);
            if (mReal != null) {
                for (int y = 0; y < mReal.getChildCount(); y++) {
                    if (mReal.getChildAt(y) instanceof OZSignPadGroupKeyPadWndView) {
                        OZSignPadGroupKeyPadWndView signPadSubWnd = (OZSignPadGroupKeyPadWndView) mReal.getChildAt(y);
                        signPadSubWnd.getBackgroundView().postInvalidate();
                    }
                }
            }
        }
    }

    public void setButtonLayerWidth(float width) {
        this.m_buttonLayerWidth = width;
    }

    public void setCommitInterval(int interval) {
        commitInterval = interval;
    }

    /**
     * The old bitmap is recycled before the new one is stored, and the path text is cleared, so a
     * pad holds either a bitmap or a path.
     */
    protected void setComponentBitmap(Bitmap bitmap)
    {
        clearBitmap(true);
        isBitmapClear = false;
        this.bitmap = bitmap;
        clearSignPathData();
    }

    /**
     * Tokens are rebuilt only when the new gravity changes whether the text runs reversed.
     */
    protected void setComponentGravity(int gravity, boolean isEform)
    {
        boolean isOldReverse = isReverseTextToken(getComponentGravity());
        setComponentTextGravity(gravity);
        boolean isNewReverse = isReverseTextToken(getComponentGravity());

        if (isOldReverse != isNewReverse)
        {
            m_text_tokens = getTextToken(m_text, isNewReverse);
        }

        setIsEform(isEform);
    }

    protected void setComponentGroupName(String _group, int _pageIndex) {
        m_groupName = _group;
        m_pageIndex = _pageIndex;
    }

    /**
     * Replaces the stored signature with a path. The bitmap is recycled, and a new OZPathSkia is
     * created only when the given back-buffer differs from the current path.
     */
    protected void setComponentPath(Path backbuffer_m_path, long native_handle, String path, int extLen, int pressure, String guideinfo, float pathRatio)
    {
        clearBitmap(true);
        isBitmapClear = false;

        if (getSignPath() != null && getSignPath() != backbuffer_m_path)
        {
            // The old instance is locked during the swap, so a reader holding it finishes before
            // the field points elsewhere.
            synchronized (getSignPath())
            {
                m_path = new OZPathSkia();
            }
        }
        else if (getSignPath() != backbuffer_m_path)
        {
            m_path = new OZPathSkia();
        }
        // The native handle is attached and the Java geometry copied into the new instance.
        if (getSignPath() != backbuffer_m_path)
        {
            // Native Path
            getSignPath().setNative(native_handle);
            // Java Path
            getSignPath().set(backbuffer_m_path);
        }

        setSignPressureMode(pressure);

        setFrameInfo(guideinfo);
        setPathRatio(pathRatio);
        // Path text is applied after the header fields and without allowing an empty path.
        setComponentPathString(path, false);
        setSignBytesLength(extLen);
    }

    /**
     * Stores path text from its first "M" onward with a trailing space: "xyz M1 2 L3 4" becomes
     * "M1 2 L3 4 ". Text without "M" leaves both buffers empty. allowEmptyPath only matters when
     * no path object exists.
     */
    public void setComponentPathString(String pathString, boolean allowEmptyPath)
    {
        synchronized (getSignPathData())
        {
            clearSignPathData();
            if (getSignPath() != null || allowEmptyPath)
            {
                int start = pathString.indexOf("M");
                if (start >= 0)
                {
                    String str = pathString.substring(start);
                    if (!str.endsWith(" "))
                        str += " ";
                    getSignPathData().append(str);
                }
            }
        }
    }

    /**
     * A negative meta value is stored as 0 and flagged as no meta sign.
     */
    protected void setComponentPenWidth(float minSign, float maxSign, float metaSign)
    {
        mThick.setThickness(0, minSign, false);
        mThick.setThickness(1, maxSign, false);
        mThick.setThickness(2, Math.max(0, metaSign), false);
        mThick.setHasNoMetaSign(metaSign < 0);
    }

    protected void setComponentSize(float width, float height)
    {
        m_sWidth = width;
        m_sHeight = height;
    }

    protected void setComponentText(String text)
    {
        m_text = text;
        m_text_tokens = getTextToken(m_text, isReverseTextToken(getComponentGravity()));
    }

    public void setComponentTextScale(float _scale) {
        m_textScale = _scale;
        if (m_textScale <= 0)
            m_textScale = 1;
    }

    protected void setComponentTextSize(float textSize, float scale)
    {
        m_textSize = Math.abs(textSize * scale);
    }

    /**
     * Needs createCustomView to have run first.
     */
    public void setCustomViewValue(String str) {
        this.icSignPadWndCustom.setCustomViewValue(str);
    }

    public void setCustomViewValue(String str, int penThickness, int penAlpha, int penColor, Path path, Bitmap bitmap) {
    }

    /**
     * In dialog and zoom modes, turning flushing on ends scroll ignoring and updates native bounds
     * 300 ms later.
     */
    @Override
    protected void setFlushInputControls(boolean b) {
        super.setFlushInputControls(b);
        if ((getSignModeType() == SIGNMODE_DIALOG || getSignModeType() == SIGNMODE_ZOOM) && b) {
            endIgnoreScrollEvent();
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    nativeSetComponentBounds();
                }

            }, 300l);
        }
    }

    public void setFrameInfo(String _frameInfo) {
        m_frameInfo = _frameInfo;
    }

    /**
     * Takes left, top, width and height: 10, 20, 100, 50 gives right 110 and bottom 70.
     */
    protected void setGroupPadRect(float l, float t, float w, float h) {
        mGroupRect.set(l, t, l + w, t + h);
    }

    /**
     * Saves and redraws. In bitmap mode a new non-null bitmap is stored and saved, the same bitmap
     * is not saved again, and null saves an empty value. In path mode the bitmap argument is
     * ignored: with path data and isSave the serialized path is saved; otherwise the path is reset
     * and, when saving, an empty value is written.
     */
    public void setImageBitmap(Bitmap bitmap, boolean isSave) {
        if (isSignDrawBitmapMode()) {
            if (bitmap != null) {
                if (this.bitmap != bitmap) {
                    this.bitmap = bitmap;
                    if (isSave)
                        nativeOnImageBitmap(bitmap);
                }
            } else {
                this.bitmap = null;
                if (isSave) nativeOnImageData("");
            }
        } else {
            if (hasSignPathData() && isSave) {
                nativeOnImageData(getImagePathData());
            } else {
                synchronized (getSignPath()) {
                    getSignPath().reset();
                }
                if (isSave) {
                    nativeOnImageData("");
                }
            }
        }
        postInvalidate();
        repaint();
    }

    public void setIsClearSign() {
        nativeSetIsClearSign();
    }

    /**
     * Empty components skip the native call.
     */
    public void setIsReusableData(boolean isre) {
        if (!isEmptyComponent())
            nativeSetIsReusableData(isre);
    }

    public void setLastCommitTime(long lastCommitTime) {
        this.lastCommitTime = lastCommitTime;
    }

    public void setPathRatio(float _pathRatio) {
        m_pathRatio = _pathRatio;
    }

    /**
     * 버튼 타입에 따른 위치 결정을위한 정보
     */
    protected void setShowPrevNextBtnAndPrevNextIconPosition(boolean value, int positionValue) {
        setShowPrevNextBtn(value);
        m_prevNextIconPosition = positionValue;
    }
    public void setShowThis(boolean showThis) {
        this.showThis = showThis;
    }

    public void setSignBytesLength(int _pointExtBytesLength) {
        m_pointExtBytesLength = _pointExtBytesLength;
    }

    public void setSignBytesLengthDefault() {
        setSignBytesLength(SIGN_POINT_EXTBYTES_LENGTH_DEFAULT);
    }

    public void setSignDrawMode(int m_signDrawMode) {
        this.m_signDrawMode = m_signDrawMode;
    }

    protected void setSignFormat(int _format) {
        m_format = _format;
    }

    protected void setSignPadIconPos(int _pos) {
        m_SignPadIconPos = _pos;
    }

    protected void setSignPadType(int m_signModeType, int m_signPadType) {
        this.m_signModeType = m_signModeType;
        this.m_signViewType = m_signPadType;
    }

    public OZPathSkia setSignPath() {
        return m_path;
    }

    /**
     * Appends without locking or clearing; use setComponentPathString to replace the text.
     */
    public void setSignPathData(String str) {
        m_path_buffer.append(str);
    }

    // color arrives as 0x00BBGGRR, stored as opaque 0xAARRGGBB
    protected void setSignPenColor(int color) {
        int m_penColor = color;
        int nRed, nGreen, nBlue;

        nRed = ((color & 0x000000FF) << 16);
        nGreen = (color & 0x0000FF00);
        nBlue = ((color & 0x00FF0000) >> 16);

        // Example: 0x000000FF becomes 0x00FF0000 and then 0xFFFF0000 once alpha is added.
        m_penColor = nRed | nGreen | nBlue;
        m_penColor |= 0xFF000000;

        m_signPenColor = m_penColor;

        m_paint.setColor(m_signPenColor);
    }

    public void setSignPressureMode(int m_signPressureMode) {
        this.m_signPressureMode = m_signPressureMode;
    }

    /**
     * Stored only in key-pad-like modes; other modes keep the previous value.
     */
    public void setSignView(OZSignView signView) {
        if (isSignModeKeyPadLike()) mSignView = signView;
    }

    protected void setSimpleSignViewValue(String str, int value_penThic, int value_penAlpha, int value_penColor, Path path, Bitmap _bitmap) {

    }

    /**
     * The width is measured after layout through post(), then set to the text width plus 8 padding
     * units.
     */
    void setTooltipTextLayout() {
        _tooltipTextView = getTooltipTextView();

        if (OZTooltipTextLayout != null)
            OZTooltipTextLayout.addView(_tooltipTextView);
        _tooltipTextView.post(new Runnable() {
            @Override
            public void run() {
                if (OZTooltipTextLayout != null) {
                    OZTooltipTextLayout.setGravity(getOZInputComponentTitleTextAlign());

                    _tooltipWidth = (int) OZStorage.getPadding(8) + _tooltipTextView.getWidth();

                    OZTooltipTextLayout.setLayoutParams(new LinearLayout.LayoutParams(_tooltipWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                    OZTooltipTextLayout.setPadding(0, 0, 0, 2);
                }
            }
        });
    }

    protected void setTriggerEventInterval(int interval) {
        setCommitInterval(interval);
    }

    /**
     * Target used by animation(true); see m_toZoomScale.
     */
    protected void setZoomScale(float zoomScale, float x, float y) {
        m_toZoomScale = zoomScale;
        m_toX = x;
        m_toY = y;
    }

    // color arrives as 0x00BBGGRR, stored as opaque 0xAARRGGBB
    protected void setZoomStyleBorderColor(int color) {
        int nRed, nGreen, nBlue;

        nRed = ((color & 0x000000FF) << 16);
        nGreen = (color & 0x0000FF00);
        nBlue = ((color & 0x00FF0000) >> 16);

        // Same byte swap as setSignPenColor: 0x00FF0000 becomes 0x000000FF, then 0xFF0000FF.
        m_borderColor = nRed | nGreen | nBlue;
        m_borderColor |= 0xFF000000;
    }

    /**
     * Toggles the keyboard when text input is active or the known keyboard height is at most 100;
     * the flag is set in every case so closing later knows it was requested.
     */
    public void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText() || OZStorage.getKeyBoardSize(getContext()) <= 100) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        mShownKeyboard = true;
    }

    @Override
    protected void showPrevNextComp(String nextId, boolean isPrev) {
        // Marks the prev/next transition so clearGroup and animation keep the keyboard and scroll
        // state.
        addStatus(STATUS_CALL_PREVNEXT);
        int type;

        if (isPrev)
            type = m_prevCompSignpadType;
        else
            type = m_nextCompSignpadType;

        // Keep-ratio confirms the group first; the keyboard is closed only in key-pad mode when
        // the neighbour is not a sign pad, so it stays up between pads. Other modes stop
        // invalidation and clear the group.
        if (isSignModePadLikeKeepRatio()) {
            mShownKeyboard = false;
            signGroupKeyPadConfirmButtonClick();
            if (getDialogController() != null) {
                boolean isRemove = (type > -1);
                if (!isRemove && isSignModePad()) {
                    closeKeyBoard();
                }

                clearGroup();
            }
        } else {
            setNotInvalidate(true);
            if (getDialogController() != null) {
                clearGroup();
            }
        }

        // Moving waits 500 ms, or nothing when input is rendered inline.
        long delayTime = 500;
        if (isInputRender()) delayTime = 0;
        super.showPrevNextComp(nextId, isPrev, delayTime);
    }

    /**
     * A second call while a window is showing only logs.
     */
    public void showWindow(float padWidthScale) {
        if (isDialogShowing()) {
            Log.i("OZViewer", "Already dialog showing");
            return;
        }

        if (isSignModePad()) {
            showWindowKeyPad(padWidthScale);
        } else if (isSignModeDialog()) {
            showWindowDialog(padWidthScale);
        } else if (isSignModeZoom()) {
            showWindowZoom(padWidthScale);
        } else if (isSignModeEmbedded()) {
            showWindowEmbedded(padWidthScale);
        }
    }

    /**
     * Both variants confirm and close the group only when a window is open.
     */
    public void signGroupConfirmButtonClick() {
        if (getDialogController() != null) clearGroup();
    }

    public void signGroupKeyPadConfirmButtonClick() {
        if (getDialogController() != null) {
            clearGroup();
        }
    }

    /**
     * Zoom layout reset: when the first child is an OZSignPadGroupWnd, every child is treated as
     * one, cleared, and saved empty at once if commits are immediate; the page repaints 150 ms
     * later.
     */
    public void signGroupPadInitButtonClick() {
        if (getDialogController() == null)
            return;
        View view = getDialogController().getContentView();
        if (view instanceof FrameLayout) {
            FrameLayout mReal = (FrameLayout) view;
            int childCount = mReal.getChildCount();
            if (childCount > 0) {
                if (mReal.getChildAt(0) instanceof OZSignPadGroupWnd) {
                    for (int i = 0; i < childCount; i++) {
                        OZSignPadGroupWnd signPadSubWnd = (OZSignPadGroupWnd) mReal.getChildAt(i);
                        signPadSubWnd.getSignView().clear();

                        if (getCommitInterval() > 0) {
                            signPadSubWnd.getICParent().setImageBitmap(null, true);
                        }
                    }
                }
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    repaint();
                }
            }, 150);
        }
    }

    /**
     * Key-pad reset: the same clearing for OZSignPadGroupKeyPadWndView children, with an immediate
     * repaint.
     */
    public void signGroupPadKeyPadInitButtonClick(ViewGroup mReal) {
        if (mReal == null) {
            return;
        }

        int childCount = mReal.getChildCount();
        if (childCount > 0) {
            if (mReal.getChildAt(0) instanceof OZSignPadGroupKeyPadWndView) {
                for (int i = 0; i < childCount; i++) {
                    OZSignPadGroupKeyPadWndView signPadSubWnd = (OZSignPadGroupKeyPadWndView) mReal.getChildAt(i);
                    signPadSubWnd.getSignView().clear();
                    if (getCommitInterval() > 0) {
                        signPadSubWnd.getICParent().setImageBitmap(null, true);
                    }
                }
                repaint();
            }
        }
    }


    /**
     * Writes this pad's value back. Path mode serializes the path through setImageBitmap(null,
     * true), which ignores the bitmap argument. Bitmap mode saves the bitmap, or recycles it and
     * saves empty after bitmapClear. Nothing is saved when unchanged and not reusable.
     */
    void signPadConfirm() {
        removeSignView();

        if (isChanged || isUseReusableData()) {
            if (isSignDrawPathMode()) {
                setImageBitmap(null, true);
            } else if (isSignDrawBitmapMode()) {
                if (!isBitmapClear) {
                    setImageBitmap(bitmap, true);
                } else {
                    clearBitmap(true);
                    setImageBitmap(null, true);
                }
            }
            notChanged();
        }

        // A pad without its own controller, a group member, resets its shown state and status
        // here.
        if (getDialogController() == null) {
            isShow = false;
            mShownKeyboard = false;
            setStatus(STATUS_NONE);
        }
    }

    public void startTempPath(float x, float y, byte[] nativePoint, float strokeWidth) {
        nativeTempPathStart(x, y, nativePoint, strokeWidth);
    }

    /**
     * Rounded to three decimals like endUpdateTempPath.
     */
    public void startUpdateTempPath(float x, float y, byte[] nativePoint) {
        nativeUpdateTempPathStart(Float.valueOf(String.format(Locale.ENGLISH, "%.3f", x)), Float.valueOf(String.format(Locale.ENGLISH, "%.3f", y)), nativePoint);
    }

    public boolean tryCreateEmptyUpdatePath(int pressureMode) {
        return nativeTryCreateEmptyUpdatePath(pressureMode);
    }

    public void updateCustomSignView(float _width, float _height) {
        icSignPadWndCustom.updateCustomSignView(_width, _height);
    }

    /**
     * Passes the serialized path only when reusable data is in use; otherwise null.
     */
    public void updateKeepRatioPath(float sRatio) {
        nativeUpdateKeepRatioPath(!isEmptyComponent() && nativeIsReusableData() ? getImagePathData() : null, sRatio);
    }

    /**
     * Uses the pad's own path when none is given. A pending temporary update path, when requested,
     * makes native code use it instead of serialized data; pressure is applied and both scales are
     * 1.
     */
    public void updatePath(OZPathSkia path, float drawWidth, float drawHeight, float drawScale, boolean keepRatio, boolean useUpdateTempPath) {
        if (path == null) path = getSignPath();
        if (path != null) {
            synchronized (path) {
                nativeUpdatePath(useUpdateTempPath && nativeExistUpdateTempPath() ? null : getUpdateImagePathData(), path, true, 1, 1, drawWidth, drawHeight, drawScale, keepRatio);
            }
        }
    }

    /**
     * Same as above with explicit pressure and scales; the callback runs after the lock is
     * released.
     */
    public void updatePath(OZPathSkia path, float scaleX, boolean applyPressure, float scaleY, float drawWidth, float drawHeight, float drawScale, boolean keepRatio, boolean useUpdateTempPath, ICSignPadWnd$updatePathCallback callback) {
        if (path == null) path = getSignPath();
        if (path != null) {
            synchronized (path) {
                nativeUpdatePath(useUpdateTempPath && nativeExistUpdateTempPath()
                                ? null : getUpdateImagePathData(), path, applyPressure, scaleX,
                        scaleY, drawWidth, drawHeight, drawScale, keepRatio);
            }
            if (callback != null)
                callback.OnUpdate();
        }
    }

    public void updateTempPathClear() {
        nativeUpdateTempPathClear();
    }

    /** ページビューからの参照解除 */
    public void RemoveBitmap() {
        // clearBitmap(false) leaves the bitmap alive, so only the reference is dropped and no
        // recycle happens.
        clearBitmap(false);
        bitmap = null;
    }

    /** キーパッド型サインのガイドラインに合わせてコンポーネントを動かす */
    public void handleMoveComponentByGuideLine(OZSignView signView) {
        moveComponent();
    }

    /** サインビューの大きさに合わせてコンポーネントを再配置する */
    public void resizeCompontent() {
        requestLayout();
        repaint();
    }

    /**
     * One helper per pad, created with the instance and returned as is.
     */
    private final OZPadSignHelper mOZPadSignHelper = new OZPadSignHelper();

    public OZPadSignHelper getOZPadSignHelper() {
        return mOZPadSignHelper;
    }
}
