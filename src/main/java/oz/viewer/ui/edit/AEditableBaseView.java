/*
 * Builds and runs a full-screen image and comment editor that is shown inside a dialog: a gray
 * frame holds the canvas view, a top bar with a back button and a bottom bar. Per-pen settings
 * live in three five-slot arrays indexed by comment mode 0 to 4 and are read and written through
 * the selected-pen getters and setters. Pen, color and thickness choices, and image insertion, are
 * built fresh as translucent dialogs each time they open, and every button they hold reports back
 * through onClick by view id. When a dirty edit is closed with the back button, the controllers
 * and comment paths are serialized to JSON, the canvas is rendered to a bitmap, and both are
 * handed to the picker window before the dialog is dismissed.
 */
package oz.viewer.ui.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import oz.client.shape.ui.ICImagePickerWnd;
import oz.viewer.ui.main.overlay.ACommentManager;

/**
 * Serves as the click listener for every button it creates, dispatching on view id in onClick, and
 * as the first-draw listener of the border layouts it builds.
 */
public class AEditableBaseView extends FrameLayout implements View.OnClickListener, AEditableBorderLinearLayout.OnFirstDrawListener{
	
	/**
	 * Created in addViewLayout and also returned by getContainer; on back its children are scanned
	 * to tell whether anything was drawn or placed.
	 */
	public AEditableCanvasView m_imageEditor_middle_Layout;
	public AControllerImage m_ctrlImage;
	public AControllerMemo m_ctrlMemo;
	/**
	 * Raw list of controller objects; on back each AControllerImage or AControllerMemo entry is
	 * serialized in list order and any other entry is skipped. Only the full constructor creates
	 * it.
	 */
	public ArrayList m_ctrlArrayList;
	private FrameLayout mImageEditor_Layout;
	private FrameLayout mImageEditor_top_Layout;
	private AEditableBorderLinearLayout mCenterLayout;
	private AEditableBottomBar m_bottomView;
	/**
	 * Written through setEditableViewWidth and setEditableViewHeight; no code here reads these
	 * apart from their getters.
	 */
	private int m_editable_width;
	private int m_editable_height;
	/**
	 * Built by the full constructor at the source bitmap's own width and height and drawn once
	 * into the canvas in addViewLayout; stays null when no bitmap is passed.
	 */
	private Bitmap m_bitmap;
	private ICImagePickerWnd mWnd;

	public float m_canvasW; 
	/**
	 * Passed to the canvas view constructor; distinct from mCanvasSize, which is filled from the
	 * picker window's component size.
	 */
	private float m_compWidth;
	private float m_compHeight;
	
	private Dialog mDialog;
	/**
	 * True only while drawCanvas runs during the save on back; isNowSaving exposes it so drawing
	 * code can tell a save render from a screen render.
	 */
	private boolean mSaveDraw;
	private PointF mCanvasSize;
	
	
	/**
	 * All three arrays are indexed by comment mode: 0, 1 and 3 are the stroke pens, 2 is the
	 * eraser and 4 the fill. mSelectedPenIndex holds a palette position, or 100000 when the slot's
	 * color is not in the palette.
	 */
	private int[] mSelectedPenIndex;
	private int[] mSelectedPenColor;
	private int[] mSelectedPenThick;
	/**
	 * init starts it at 10002; onCommentPenClick sets 10001 for color pens and 10002 for fill
	 * pens.
	 */
	private int mMode;
	private int m_commentMode;
	/**
	 * Set only by setCommentModeChange, which also copies it into the public prevCommentMode.
	 */
	private int m_commentPreMode;
	
	/**
	 * Created lazily by createDstRect; its width and height become the canvasrect entry of the
	 * saved JSON.
	 */
	private RectF mDstRect;
	private RectF mBorderRect;

	Dialog m_imageTool_dialog = null;
	Dialog m_commentTool_dialog = null;
	private AColorPickerDialog m_commentTool_setting_dialog = null;

	/**
	 * Shared palette array; swatches 0 to 5 go on the row with id 11101, the rest on row 11102
	 * followed by the custom-color button.
	 */
	private int[] mColors;
	/**
	 * Exists only while the pen popup is built and shown; the popup's dismiss listener sets it
	 * back to null, so getPenSeekBar is only usable while that popup is open.
	 */
	private ASeekBar mSeekBar;

	/**
	 * Static, so one selection is shared by every instance; the back button and
	 * removeFocusOverlayView clear it.
	 */
	public static Object m_selectedObject;

	/**
	 * Only setDirty changes it and nothing here resets it; the back button saves only when it is
	 * true.
	 */
	private boolean m_isDirty;

	
	/**
	 * Both constructors call this first because every later step writes into the pen arrays.
	 * Comment mode keeps its default of 0.
	 */
	private void init() {		
		AEditableUtil.constInit();		
		mSelectedPenIndex = new int[5];
		mSelectedPenColor = new int[5];
		mSelectedPenThick = new int[5];
		m_commentPreMode = 0;
		setColors();
		setMode(10002);
		mBorderRect = new RectF();
		mCanvasSize = new PointF();
	}
	
	/**
	 * Seeds slots 0, 1, 3 and 4; the eraser slot 2 keeps 0 until setCommentModeChange copies the
	 * active pen's color into it.
	 */
	private void initColor(int initColor) {
		setPenColor(0, initColor);
		setPenColor(1, initColor);
		setPenColor(4, initColor);
		setPenColor(3, initColor);
	}
	
	/**
	 * Applies only when the editor was opened from the image picker. A stored selection of pen 3
	 * or 4 falls back to 0, since those modes are offered only for comments.
	 */
	private void initColor(AEditableBottomBar.BaseCommentAble commentAble) {			
		if (getBottomBar().isFromImagePicker()) {
			int selectedPen = commentAble.getSelectedPen();
			if(selectedPen == 4 || selectedPen == 3) {
				selectedPen = 0;
			}
			setCommentMode(selectedPen);
			// The comment-able stores colors as BGR; for example a stored value whose blue byte is
			// 0xFF and whose other bytes are 0 becomes Color.rgb(0xFF, 0, 0), pure red. The eraser
			// slot 2 then copies slot 0's color and thickness.
			setPenColorBGRtoRGB(0, commentAble.getColorValue(0));
			setPenColorBGRtoRGB(1, commentAble.getColorValue(1));
			setPenColor(2, getPenColor(0));

			setPenThick(0, commentAble.getThickValue(0));
			setPenThick(1, commentAble.getThickValue(1));
			setPenThick(2, getPenThick(0));			
		}		
	}
	
	/**
	 * Sets only pen state and black colors; no bottom bar, controller list or layout is built on
	 * this path.
	 */
	public AEditableBaseView(Context context) {
		super(context);

		init();
		initColor(Color.rgb(0, 0, 0));
	}
	
	/**
	 * Canvas size is taken from wnd, not from canvasWidth and canvasHeight, which only reach the
	 * canvas view.
	 */
	public AEditableBaseView(Context context, float canvasWidth, float canvasHeight, final ICImagePickerWnd wnd,
			Bitmap aBitmap, Dialog dlg, AEditableBottomBar.BaseCommentAble commentAble) {
		super(context);

		init();
		getCanvasSize().set(wnd.m_compWidth, wnd.m_compHeight);
		m_compWidth = canvasWidth;
		m_compHeight = canvasHeight;
		mWnd = wnd;
		mDialog = dlg;
		m_ctrlArrayList = new ArrayList();
		if (aBitmap != null)
			m_bitmap = Bitmap.createScaledBitmap(aBitmap, aBitmap.getWidth(), aBitmap.getHeight(), false);
	
		// The bottom bar must be set before initColor and addViewLayout, both of which read it;
		// mDialog must be set before addViewLayout adds its key listener.
		AEditableBottomBar bar = new AEditableBottomBar(getContext(), this, true,
				commentAble, null);
		setBottomBar(bar);
		initColor(getBottomBar().getCommentAble());
		addViewLayout();
	}
	
	/**
	 * Refreshes the icon of each of the five pen buttons after a selection changes; ids not found
	 * in the popup, or views of another type, are skipped.
	 */
	private void setCommentModeImageDrawable() {
		if (getPopupParent() != null) {                        
			int[] selectID = { 11103,
					11104,
					11105,
					11107,
					11108 };
			for (int i=0; i<selectID.length; i++) {
				View v = getPopupParent().findViewById(selectID[i]);
				if (v != null && v instanceof APopupImageButton) {
					APopupImageButton imgView = (APopupImageButton)v;
					imgView.setImageDrawable();
				}			
			}
		}
	}
	
	private void updateSelectedIndex(int colorIndex) {
		int col = getPenColor(colorIndex);		
		setSelectedIndex(col, colorIndex);
	}
	
	/**
	 * Linear search that keeps the first palette position whose color matches; with no match, for
	 * example a custom color, the slot gets 100000 instead.
	 */
	private void setSelectedIndex(int col, int colIndex) {
		int i;

		boolean find = false;
		for (i=0; i<getColors().length; i++) {			
			if (getColorFromIndex(i) == col) {
				setPenIndex(colIndex, i);
				find = true;
				break;
			}					
		}
		if (find == false) {
			setPenIndex(colIndex, 100000);
		}		
	}	
	
	/**
	 * Layers from bottom to top: gray frame filling this view, canvas filling the frame, top bar
	 * with 10-gap padding, then the bottom bar centered at the bottom, added last so it draws
	 * above the canvas.
	 */
	private void addViewLayout() {
		mImageEditor_Layout = new FrameLayout(getContext());		
		mImageEditor_Layout.setBackgroundColor(Color.rgb(200, 200, 200));
		AEditableBottomBar bottomView = getBottomBar();
		addView(mImageEditor_Layout, new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		m_imageEditor_middle_Layout = new AEditableCanvasView(getContext(), this, m_compWidth, m_compHeight);
		m_imageEditor_middle_Layout.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mImageEditor_Layout.addView(m_imageEditor_middle_Layout);
		
		m_imageEditor_middle_Layout.drawEditableCanvasView(m_bitmap);
		
		FrameLayout topLayout = new FrameLayout(getContext());
		topLayout.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		topLayout.setPadding(AEditableConst.Size.EDITABLE_GAP_10,
				AEditableConst.Size.EDITABLE_GAP_10,
				AEditableConst.Size.EDITABLE_GAP_10,
				AEditableConst.Size.EDITABLE_GAP_10);
					
		mImageEditor_top_Layout = topLayout;
		setTopLayout(topLayout);
		mImageEditor_Layout.addView(topLayout);
		mImageEditor_Layout.addView(bottomView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {				
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only key-down events act, so one press is handled once.
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					return false;
				// Back performs a click on the back button, so the hardware key runs the same
				// save-and-close path as the toolbar; power and volume-down close with a null
				// bitmap, discarding the edit. The listener returns false in every case so the
				// event keeps propagating.
				if (keyCode==KeyEvent.KEYCODE_BACK)
					findViewById(2147418113).performClick();
				else if(keyCode == KeyEvent.KEYCODE_POWER || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
					dialog.dismiss();
					mWnd.nativeOnImageBitmap(null);
				}
				return false;
			}
		});
	}
	
	/**
	 * Holds a single back button whose id onClick handles as save-and-close.
	 */
	private void setTopLayout(FrameLayout layout) {
		LinearLayout linearLayout = new LinearLayout(getContext());
		AEditableImageButton btn;                                                        
		btn = AEditableUtil.createImageButton(getContext(),
				"resource/editable_toolbar_back@2x.png",	2147418113, this);
		linearLayout.addView(btn);
		layout.addView(linearLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Intrinsic height of the color icon sizes the swatches; 0 when the asset cannot be loaded.
	 */
	private int getColorIconViewSize() {
		Drawable dr = AEditableUtil.getOZDrawableFromAssetPath(getContext(), 
				"resource/popup_icon_color@2x.png");
		if (dr != null) {
			int height = dr.getIntrinsicHeight();
			return height;
		}
		return 0;
	}
	
	@Override
	public void onFirstDraw() {
		// Bottom-bar button visibility is set only once the border layout has drawn for the first
		// time.
		getBottomBar().setVisibleBtn();
	}
	
	/**
	 * Rebuilds the whole pen popup on every call, replacing mCenterLayout and mSeekBar, so views
	 * from an earlier popup are not reused.
	 */
	public void showCommentToolWnd() {
		m_commentTool_dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
		FrameLayout commentToolLayout = new FrameLayout(getContext());		
		commentToolLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Tapping outside the panel dismisses the popup; the panel itself consumes every touch so
		// taps on it never reach this outer layout.
		commentToolLayout.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				m_commentTool_dialog.dismiss();
				return true;
			}
		});
		setMemoSettingPadding(commentToolLayout);
		mCenterLayout = AEditableUtil.createBorderLayout(getContext(), this);
		getPopupParent().setOrientation(AEditableBorderLinearLayout.VERTICAL);
		getPopupParent().setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				return true;
			}
		});
		// Queue order sets button order. From the image picker, pen codes 0, 1 and 2 are always
		// offered; codes 3 and 4 only when opened from a comment whose comment-able allows them.
		Queue<Integer> queue = new LinkedList<Integer>();
		if (getBottomBar().isFromImagePicker() == true || getBottomBar().getCommentAble().IsVisiblePen()) {
			queue.offer(0);
		}
		if (getBottomBar().isFromImagePicker() == true || getBottomBar().getCommentAble().IsVisibleHPen()) {
			queue.offer(1);
		}
		if (getBottomBar().isFromImagePicker() == true || getBottomBar().getCommentAble().IsVisibleEraser()) {
			queue.offer(2);
		}
		if (getBottomBar().isFromComment() && getBottomBar().getCommentAble().IsVisibleSelectCompStroke()) {
			queue.offer(3);
		}
		if (getBottomBar().isFromComment() && getBottomBar().getCommentAble().IsVisibleSelectCompFill()) {
			queue.offer(4);
		}

		// fill the last row of three pen icons with dummies (id 5)
		int dummyCnt = 3 - queue.size()%3;
		// A value of 3 means the count is already a multiple of three and needs no filler; for
		// example 4 icons give 4%3 = 1, two fillers, six slots and two rows.
		if (dummyCnt != 3) {
			while (dummyCnt > 0) {
				queue.offer(5);
				dummyCnt--;
			}
		}		
		
		// Division is exact because of the padding above, so every row gets exactly three slots.
		int penIconsLenth = queue.size();
		int horizonalCnt = penIconsLenth / 3;
		
		
		if (penIconsLenth > 0) {
			LinearLayout penLayouts[] = new LinearLayout[horizonalCnt];
			int i;
			for (i=0; i<penIconsLenth; i++) {
				int x = i/3; 
				boolean isDummy = false;
				int checkDummy = queue.poll();
				if (checkDummy == 5) {
					isDummy = true;				
				}
				// Each row starts with a vertical spacer and a new centered row; later slots get a
				// horizontal gap first, with the other gap variant when the slot is a filler.
				if (i%3 == 0) {
					getPopupParent().addView(AEditableUtil.createPopupVerticalDummy(getContext()));
					penLayouts[x] = new LinearLayout(getContext());
					penLayouts[x].setGravity(Gravity.CENTER);
					getPopupParent().addView(penLayouts[x]);
				}
				else {
					if (isDummy) {
						penLayouts[x].addView(AEditableUtil.createPopupImageButtonDummy(getContext(), LinearLayout.HORIZONTAL));
					}
					else {
						penLayouts[x].addView(AEditableUtil.createPopupImageButtonDummy(getContext()));
					}						
				}
				// A button is created for the filler code 5 too, so fillers keep the row's
				// spacing.
				penLayouts[x].addView(AEditableUtil.createPopupImagebutton(getContext(), this, checkDummy));
			}
		}
		
		int j;
		// Syncs the palette index of all five slots with their current colors before the swatches
		// are built.
		for (j=0; j<5; j++) {
			updateSelectedIndex(j);
		}
		
		getPopupParent().addView(AEditableUtil.createPopupVerticalDummy(getContext()));
		
		int colorIconViewSize = getColorIconViewSize();		
		LinearLayout layout;
		layout = new LinearLayout(getContext());
		// The ids 11101 and 11102 are what setButtonProperties looks up to enable or grey out the
		// color rows.
		layout.setId(11101);
		layout.addView(AEditableUtil.createPopupColorDummy(getContext()));
		
		int colorInlayoutSize = 6;
		int colorInlayout;
		for (colorInlayout=0; colorInlayout < colorInlayoutSize; colorInlayout++) {
			layout.addView(AEditableUtil.createColorLayout(getContext(), this, colorIconViewSize, getColorFromIndex(colorInlayout), colorInlayout));
		}
		layout.addView(AEditableUtil.createPopupColorDummy(getContext()));

		getPopupParent().addView(layout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		layout = new LinearLayout(getContext());
		layout.setId(11102);
		layout.addView(AEditableUtil.createPopupColorDummy(getContext()));
		
		for (colorInlayout=colorInlayoutSize; colorInlayout < mColors.length; colorInlayout++) {
			layout.addView(AEditableUtil.createColorLayout(getContext(), this, colorIconViewSize, getColorFromIndex(colorInlayout), colorInlayout));
		}
		
		layout.addView(AEditableUtil.createCustomColorLayout(getContext(), this, colorIconViewSize));
		layout.addView(AEditableUtil.createPopupColorDummy(getContext()));
		
		getPopupParent().addView(layout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));			
		getPopupParent().addView(AEditableUtil.createPopupVerticalHalfDummy(getContext()));
		mSeekBar = new ASeekBar(getContext(), this);
		// Id 11106 lets the seekbar be found in the popup; its padding is the sum of the 10 and 5
		// gaps.
		getPenSeekBar().setId(11106);
		AEditableUtil.setViewPadding(getPenSeekBar(), 
				(AEditableConst.Size.EDITABLE_GAP_10
				+ AEditableConst.Size.EDITABLE_GAP_5), 0);
		getPopupParent().addView(getPenSeekBar(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		getPopupParent().addView(AEditableUtil.createPopupVerticalDummy(getContext()));
		commentToolLayout.addView(getPopupParent(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		m_commentTool_dialog.setContentView(commentToolLayout);
		m_commentTool_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		m_commentTool_dialog.show();
		m_commentTool_dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mSeekBar = null;
			}
		});
		// For comments, auto-hide is switched off while the popup is open.
		if (getBottomBar().isFromComment()) {
			getBottomBar().getCommentAble().SetIgnoreAutoHide(true);
		}
		// Progress is an offset from the seekbar's minimum: a thickness of 8 with a minimum of 2
		// gives progress 6.
		getPenSeekBar().setProgress(getSelectedPenThick() - getPenSeekBar().getMinValue());
	}

	/**
	 * Pads the bottom by 1.5 times the setting icon's height, for example 40 px gives 60, so the
	 * popup sits above the bottom bar. If the asset fails to open the padding is left unchanged;
	 * the stream is closed in finally either way.
	 */
	private void setMemoSettingPadding(View view) {
		InputStream is = null;
		
		try {
			is = getContext().getAssets().open(
				"resource/memo_icon_setting@2x.png");
			Bitmap bm = BitmapFactory.decodeStream(is);
			int height = bm.getHeight();
			int paddingBottom = (int)(height*1.5f);
			view.setPadding(0, 0, 0, paddingBottom);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}	
	
	/**
	 * Shows camera and gallery buttons whose ids onClick handles; the button then closes this
	 * dialog.
	 */
	public void showImagePutWnd() {
		m_imageTool_dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
	
		FrameLayout imgopt_Layout = new FrameLayout(getContext());
		imgopt_Layout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		imgopt_Layout.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				m_imageTool_dialog.dismiss();
				return true;
			}
		});
		
		setMemoSettingPadding(imgopt_Layout);
		
		AEditableBorderLinearLayout popuImgLayout = AEditableUtil.createBorderLayout(getContext(), this);
		AEditableUtil.setViewPadding(popuImgLayout, AEditableConst.Size.EDITABLE_GAP_10);

		AEditableImageButton cameraBtn = AEditableUtil.createImageButton(getContext(), 
				"resource/popup_icon_camera@2x.png",
				2147422209, this);
		AEditableUtil.setViewPadding(cameraBtn, AEditableConst.Size.EDITABLE_GAP_10);
		popuImgLayout.addView(cameraBtn);

		AEditableImageButton imgLoadBtn = AEditableUtil.createImageButton(getContext(), 
				"resource/popup_icon_gallery@2x.png",
				2147422210, this);
		AEditableUtil.setViewPadding(imgLoadBtn, AEditableConst.Size.EDITABLE_GAP_10);
		popuImgLayout.addView(imgLoadBtn);
		
		imgopt_Layout.addView(popuImgLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		m_imageTool_dialog.setContentView(imgopt_Layout);
		m_imageTool_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		m_imageTool_dialog.show();
		m_imageTool_dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		if (getBottomBar().isFromComment())
			getBottomBar().getCommentAble().SetIgnoreAutoHide(true);
		if (mWnd != null) {
			mWnd.isEditableImageView = false;
		}
	}
	
	/**
	 * Maps the button id to a comment mode: 11103 or unknown gives 0, 11104 gives 1, 11105 gives
	 * 2, 11108 gives 3 and 11107 gives 4.
	 */
	private void onCommentPenClick(View v) {		
		// orientation: the pen uses the thickness slider, isColor: the pen is not a fill pen
		boolean orientation = false;
		boolean isColor = true;
		int mode;
		int tagID = v.getId();
		switch (tagID) {
		case 11104:
			mode = 1;
			orientation = true;
			break;
		case 11105:
			mode = 2;
			break;
		case 11107:
			mode = 4;
			isColor = false;
			break;
		case 11108:
			mode = 3;
			isColor = false;
			orientation = true;
			break;
		case 11103:
		default:
			mode = 0;
			orientation = true;
			break;
		}
		// The choice is saved to the comment-able first, then the overlay's tool controller
		// switches between comment and fill mode when opened from a comment.
		getBottomBar().getCommentAble().setSelectedPen(mode);
		if (getBottomBar().isFromComment()) {
			if (isColor) {
				getBottomBar().getMainFrameView().getOverlayLayout().getScreenToolController().setCommentMode();
			}
			else {
				getBottomBar().getMainFrameView().getOverlayLayout().getScreenToolController().setCommentFillMode();
			}
		}
		// setCommentModeChange must run before the thickness is read below, because getCommentMode
		// then returns the new mode.
		setCommentModeChange(mode);
		setCommentModeImageDrawable();		

		if (isColor) {
			setMode(10001);
		}
		else {
			setMode(10002);
		}		

		getBottomBar().setCommentMode();
		getBottomBar().setModeBackground();

		// The eraser (mode 2) greys out both color rows and makes them unclickable; every other
		// mode enables them.
		setButtonProperties(getPopupParent(), mode != 2, false);

		// Modes 0, 1 and 3 reset the slider to that pen's own thickness; for 2 and 4 the slider
		// keeps its value, which setCommentModeChange has already copied into those slots.
		if (orientation) {
			getPenSeekBar().setProgress(getPenThick(getCommentMode()) - getPenSeekBar().getMinValue());
		}
		
		getPenSeekBar().requestRefresh();
		if (m_commentTool_dialog != null)
			m_commentTool_dialog.dismiss();
	}

	/**
	 * Sizes the color picker to the current pen popup, then closes that popup.
	 */
	public void openColorPicker() {		
		m_commentTool_setting_dialog = new AColorPickerDialog(getContext(), this, getPopupParent().getWidth(), getPopupParent().getHeight());
		m_commentTool_setting_dialog.show();
		m_commentTool_dialog.dismiss();
	}
	
	/**
	 * Only the first child of each LinearLayout inside the row is changed; other children are
	 * skipped. The row id must exist in parent, so the pen popup must have been built. While
	 * disabled, the enabled and clickable state follow disableClickable.
	 */
	private void disableView(ViewGroup parent, int childId, boolean enable, boolean disableClickable) {
		ViewGroup vg = (ViewGroup) parent.findViewById(childId);
		int cnt = vg.getChildCount();
		int i;
		for (i = 0; i < cnt; ++i) {
			View view;
			if (vg.getChildAt(i) instanceof LinearLayout) {
				LinearLayout layout = (LinearLayout) vg.getChildAt(i);
				view = layout.getChildAt(0);
				if (view == null) {
					continue;
				}
			} else {
				continue;
			}

			float alpha;
			if (enable) {
				view.invalidate();				
				view.setEnabled(true);
				view.setClickable(true);
				alpha = 255.0f;
			} else {
				view.setEnabled(disableClickable);
				view.setClickable(disableClickable);
				view.postInvalidate();
				alpha = 128.0f;
			}
			view.setAlpha(alpha);
		}
	}
	
	public void setButtonProperties(ViewGroup parent, boolean enableColor,
			boolean enableStrengthen) {
		// A request to keep disabled swatches clickable is dropped when opened from a comment
		// whose color choice is hidden.
		if (enableStrengthen) {
			if (getBottomBar().isFromComment() && getBottomBar().getCommentAble().IsVisibleColor() == false) {
				enableStrengthen = false;
			}
		}
		disableView(parent, 11101, enableColor,
				enableStrengthen);
		disableView(parent, 11102, enableColor,
				enableStrengthen);
	}
	
	/**
	 * Opens the image editor as its own dialog on top of this view, giving it the canvas; for the
	 * image picker path it also clears the window's editable-image flag.
	 */
	public void showEditableImageView(Bitmap aBitmap) {
		final Dialog dlg = new Dialog(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
	
		AEditableImageView view = new AEditableImageView(
					this.getContext(), this.m_imageEditor_middle_Layout, dlg, aBitmap, this);
	
		dlg.setContentView(view);
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dlg.show();
		dlg.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});
		
		if (getBottomBar().isFromImagePicker()) {
			mWnd.isEditableImageView = false;
		}
	}
	
	/**
	 * Does nothing when the mode is unchanged. Switching to the eraser copies the current pen's
	 * color, palette index and thickness into slot 2, and switching to fill copies only the
	 * thickness; for example pen 0 at thickness 5 gives an eraser at 5. The copies read the old
	 * mode's values, so they must come before setCommentMode.
	 */
	public void setCommentModeChange(int mode) {
		
		if (getCommentMode() != mode) {
			
			switch (mode) {
			case 2 :
				setPenColor(mode, getSelectedPenColor());
				setPenIndex(mode, getSelectedPenIndex());
				setPenThick(mode, getSelectedPenThick());
				break;
			case 4 :
				setPenThick(mode, getSelectedPenThick());
				break; 
			}
			m_commentPreMode = getCommentMode();
			prevCommentMode = m_commentPreMode;
			setCommentMode(mode);
		}
	}

	public int getPenColor(int colorIndex) {
		return mSelectedPenColor[colorIndex];
	}

	private void setColors() {
		mColors = AEditableConst.Array.SELECT_COLORS;
	}
	
	public void setMode(int mode) {
		mMode = mode;
	}
	
	public int getMode() {
		return mMode;
	}
	
	public RectF getBorderRect() {
		return mBorderRect;
	}
	
	public void createDstRect() {
		if (mDstRect == null) {
			mDstRect = new RectF();
		}
	}
	
	public RectF getDstRect() {
		return mDstRect;
	}

	public int getPenIndex(int colorIndex) {		
		return mSelectedPenIndex[colorIndex];
	}

	public int getSelectedPenIndex() {
		return getPenIndex(getCommentMode());
	}

	public void setPenIndex(int colorIndex, int penIndex) {
		mSelectedPenIndex[colorIndex] = penIndex;
	}

	public int getSelectedPenColor() {
		return getPenColor(getCommentMode());
	}	

	public void setPenColor(int colorIndex, int color) {
		mSelectedPenColor[colorIndex] = color;
	}

	/**
	 * Swaps the red and blue channels of a BGR value before storing it, as in initColor.
	 */
	public void setPenColorBGRtoRGB(int colorIndex, int color) {
		color = Color.rgb(Color.blue(color), Color.green(color), Color.red(color));
		mSelectedPenColor[colorIndex] = color;
	}	

	/**
	 * Stores the palette color locally as RGB and in the comment-able as BGR. The current slot's
	 * index must be a palette position, not the 100000 no-match marker.
	 */
	public void setSelectedPenColorFromIndex() {
		int color = getColorFromIndex(getPenIndex(getCommentMode()));
		setPenColor(getCommentMode(), color);
		getBottomBar().getCommentAble().setColorValue(getCommentMode(), AEditableUtil.RGBToBGR(color));
	}	

	public int getPenThick(int colorIndex) {
		return mSelectedPenThick[colorIndex];
	}	

	public int getSelectedPenThick() {
		return getPenThick(getCommentMode());
	}	

	public void setPenThick(int colorIndex, int thick) {
		mSelectedPenThick[colorIndex] = thick;
	}

	public void setSelectedPenThick(int thick) {
		setPenThick(getCommentMode(), thick);
	}
	
	public void setSelectedPenIndex(int index) {
		setPenIndex(getCommentMode(), index);
	}
	
	public void setSelectedPenColor(int color) {
		setPenColor(getCommentMode(), color);
	}
	
	public void setBottomBar(AEditableBottomBar bottomView) {
		m_bottomView = bottomView;
	}
	
	public AEditableBottomBar getBottomBar() {
		return m_bottomView;
	}
	
	public float getCanvasHeight() {
		return getCanvasSize().y;
	}

	/**
	 * Filled in the full constructor from the picker window's component width and height.
	 */
	public PointF getCanvasSize() {
		return mCanvasSize;
	}	
	
	public float getCanvasWidth() {
		return getCanvasSize().x;
	}
	
	public AEditableBorderLinearLayout getPopupParent() {
		return mCenterLayout;
	}	
	
	public ICImagePickerWnd getICImagePickerWnd() {
		return mWnd;
	}
	
	public void setCommentMode(int mode) {
		m_commentMode = mode;
	}
	
	public int getCommentPreMode() {
		return m_commentPreMode;
	}
	public int getCommentMode() {
		return m_commentMode;
	}
	
	/**
	 * Mode 2 is the eraser and mode 4 the fill, matching the mapping in onCommentPenClick.
	 */
	public boolean isCommentEraser() {
		return (getCommentMode() == 2) ? true : false;
	}

	public boolean isCommentFill() {
		return (getCommentMode() == 4) ? true : false;
	}

	public int getEditableViewWidth() {
		return m_editable_width;
	}
	
	public void setEditableViewWidth(int width) {
		m_editable_width = width;
	}
	
	public int getEditableViewHeight() {
		return m_editable_height;
	}
	
	public void setEditableViewHeight(int height) {
		m_editable_height = height;
	}

	public int[] getColors() {
		return mColors;
	}

	public int getColorFromIndex(int index) {
		return mColors[index];
	}

	public Dialog getCommentPenSelectDialog() {
		return m_commentTool_dialog;
	}
	

	@Override
	public void onClick(View view) {
		int tagId = view.getId();
		switch (tagId) {
			//comment pen begin
			case 11103:
			case 11104:
			case 11105:
			case 11107:
			case 11108:
				onCommentPenClick(view);
				break;
			//comment pen end
			case 2147422209:
				onCameraButton(getBottomBar().isFromImagePicker());
				m_imageTool_dialog.dismiss();
				break;
			case 2147422210:
				onGalleryButton(getBottomBar().isFromImagePicker());
				m_imageTool_dialog.dismiss();
				break;
			case 2147418113:
	
				// Selection is cleared and scale reset to 1.0 before the canvas is rendered below.
				m_selectedObject = null;
				m_imageEditor_middle_Layout.setCanvasScale(1.0f);
	
				m_imageEditor_middle_Layout.invalidate();
				
				// Without edits nothing is saved and the dialog simply closes. With edits but no
				// object views and no comment view holding paths, a null bitmap is sent and the
				// same close steps run early.
				if (AEditableBaseView.this.isDirty()) {
					int i;
					boolean isEmpty = true;
					for (i = 0; i < m_imageEditor_middle_Layout.getChildCount(); i++) {
						if (m_imageEditor_middle_Layout.getChildAt(i) instanceof ACanvasObjectView) {
							isEmpty = false;
						} else if (m_imageEditor_middle_Layout.getChildAt(i) instanceof ACanvasCommentView) {
							if (((ACanvasCommentView)m_imageEditor_middle_Layout.getChildAt(i)).m_commentPathLists.size() != 0) {
								isEmpty = false;							
							}
						}
					}
					if (isEmpty) {
						mWnd.nativeOnImageBitmap(null);
						mDialog.dismiss();
						mWnd.nativeOnFocus(false);
						mWnd.onCloseInputComponent(true);
						return;
					}
					// Produces {"canvasrect":{"canvaswidth":w,"canvasheight":h},"items":[...]},
					// with the controller items first and then each comment path of the canvas's
					// comment layer.
					StringBuilder json = new StringBuilder("");
					json.append("{");
	
					JSONObject rect = new JSONObject();
					try {
						rect.put("canvaswidth", (int) mDstRect.width());
						rect.put("canvasheight", (int) mDstRect.height());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					json.append("\"canvasrect\":").append(rect.toString()).append(",");
	
					json.append("\"items\":");
					JSONArray itemsArr = new JSONArray();
					int i1;
					for (i1 = 0; i1 < m_ctrlArrayList.size(); i1++) {
						AControllerObject ctrlObjTmp = null;
						ctrlObjTmp = (AControllerObject) m_ctrlArrayList.get(i1);
						JSONObject item = null;
						if (ctrlObjTmp instanceof AControllerImage) {
							item = ((AControllerImage) ctrlObjTmp).serialize();
						} else if (ctrlObjTmp instanceof AControllerMemo) {
							item = ((AControllerMemo) ctrlObjTmp).serialize();
						} else
							continue;
						itemsArr.put(item);
					}
					for (i1 = 0; i1 < m_imageEditor_middle_Layout.m_commentCanvas.m_commentPathLists.size(); i1++) {
						ACanvasCommentView.OZCommentPath pathTmp = (ACanvasCommentView.OZCommentPath) m_imageEditor_middle_Layout.m_commentCanvas.m_commentPathLists.get(i1);
						itemsArr.put(pathTmp.serialize());
					}
					json.append(itemsArr.toString());
					
					json.append("}");
	
					// mSaveDraw brackets drawCanvas; the bitmap is handed to the window before it
					// is recycled, and the JSON is sent after the bitmap. Any exception is printed
					// and the dialog still closes.
					try {
						String jsonString = json.toString();
						mSaveDraw = true;
						Bitmap bitmap = m_imageEditor_middle_Layout.drawCanvas();
						mSaveDraw = false;
	
						mWnd.nativeOnImageBitmap(bitmap);
	
						bitmap.recycle();
						mWnd.nativeSetJsonObject(jsonString);
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
				// Close sequence shared by the not-dirty and saved cases: dismiss, drop focus,
				// then close the input component.
				mDialog.dismiss();
				mWnd.nativeOnFocus(false);
				mWnd.onCloseInputComponent(true);
				break;
		}
	}	

	/**
	 * The image picker path uses the picker's request code and flags the window; the comment path
	 * removes the object being edited first. The result arrives through the Activity's
	 * onActivityResult, so the context must be an Activity.
	 */
	public void onGalleryButton(boolean isComponent) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		int reqCode;
		if (isComponent) {
			reqCode = ICImagePickerWnd.REQ_OZ_IMAGEPICKER_PICK_IMAGE;
			mWnd.isEditableImageView = true;
			mWnd.nativeOnSelectedGallery(0, 0);
		}
		else {
			reqCode = ACommentManager.REQ_OZ_EDITABLEMODE_PICK_IMAGE;
			getBottomBar().getCommentAble().RemoveEditObj();
		}
	
		((Activity)getContext()).startActivityForResult(
				Intent.createChooser(intent, "Select picture"), reqCode);	
	}

	/**
	 * Recreates an empty temp file in the app's pictures directory each time and marks it for
	 * deletion on exit; if it cannot be created the camera starts without an output location.
	 */
	public void onCameraButton(boolean isComponent) {
		File rootDir = getContext().getExternalFilesDir(
				Environment.DIRECTORY_PICTURES);
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}		
		
		File tmpFile = new File(rootDir, "OZ_TMP_IMAGE");
		
		if (tmpFile.exists()) {
			tmpFile.delete();
		}

		try {
			tmpFile.createNewFile();
			tmpFile.deleteOnExit();
		} catch (IOException e) {
			tmpFile = null;
			e.printStackTrace();
		}
	
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (tmpFile != null) {
			Uri uri = null;
			try {
				// From SDK 24 on, a content URI is built with the authority packageName +
				// ".fileprovider". If that fails, the URI stays null and the camera is still
				// started.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
					uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", tmpFile);
				else 
					uri = Uri.fromFile(tmpFile);
			} catch (Exception e) {
				Log.e("OZViewer", "Not exists FileProvider or filePaths.xml");
				e.printStackTrace();
			}
			// The extra is set even when building the URI failed and it stayed null.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			Log.e("OZViewer", "invalid path");
		}
		// Same request-code split as onGalleryButton: picker code with the window flagged, or
		// comment code after removing the edited object.
		if (isComponent) {
			mWnd.isEditableImageView = true;
			mWnd.nativeOnSelectedGallery(0, 0);
			((Activity)getContext()).startActivityForResult(intent, ICImagePickerWnd.REQ_OZ_IMAGEPICKER_TAKE_IMAGE);
		}
		else {
			getBottomBar().getCommentAble().RemoveEditObj();
			((Activity)getContext()).startActivityForResult(intent, ACommentManager.REQ_OZ_EDITABLEMODE_TAKE_IMAGE);
		}
	}

	public ASeekBar getPenSeekBar() {
		return mSeekBar;
	}	

	public void refreshSeekBar() {
		getPenSeekBar().requestRefresh();
	}

	@Override
	public boolean isDirty() {
		return m_isDirty;
	}
	
	public void setDirty() {
		m_isDirty = true;
	}

	/**
	 * Invalidates each child of the canvas one by one rather than this view, so every canvas layer
	 * redraws.
	 */
	public void repaint() {
		int i;
		if (m_imageEditor_middle_Layout != null) {
			for (i=0; i<m_imageEditor_middle_Layout.getChildCount(); i++) {
				m_imageEditor_middle_Layout.getChildAt(i).invalidate();
			}
		}
	}

	
	public boolean isNowSaving() {
		return mSaveDraw;
	}		

	/** 消しゴム(ペン2)のモード番号+1 */
	public static final int CT_ERASER2 = 3;
	/** 直前のコメントモード */
	public int prevCommentMode;

	/** メモ吹き出しの作成完了 */
	public void commentBubbleComplete() {
		// Completing a bubble has the same effect as removing the focus overlay: the shared
		// selection is cleared and this view redrawn.
		removeFocusOverlayView();
	}

	/** フォーカス表示の取り外し */
	public void removeFocusOverlayView() {
		m_selectedObject = null;
		invalidate();
	}

	/**
	 * Returns the shared selection only when it is an EditableImageView, and null for any other
	 * object.
	 */
	public EditableImageView getSelectedEditObj() {
		return m_selectedObject instanceof EditableImageView ? (EditableImageView) m_selectedObject : null;
	}

	public AEditableCanvasView getContainer() {
		return m_imageEditor_middle_Layout;
	}
}
