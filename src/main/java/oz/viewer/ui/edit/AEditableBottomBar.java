/*
 * Bottom toolbar of the editing view, holding five popup toolbar buttons over a semi-transparent
 * rounded black background. It serves two kinds of host. For an image picker, hand mode versus
 * comment mode is a local flag. For the comment overlay, modes are read from and set on the main
 * frame view's screen tool controller, and button visibility comes from a BaseCommentAble. On its
 * first draw with a real size it applies that visibility and adjusts padding, then skips one frame
 * and redraws after a short delay.
 */
package oz.viewer.ui.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;

import oz.main.MainFrameView;
import oz.resource.OZAndroidResource;

public class AEditableBottomBar extends AEditableLinearLayout {

	/**
	 * Button ids, one per array slot; getToolbarButton maps an id back to its slot.
	 */
	private static final int[] TOOLBAR_BUTTONS = {0, 1, 2, 3, 4};

	private MainFrameView mMfView;
	private APopupToolbarButton[] mToolbarButtons;

	private AEditableBottomBar.BaseCommentAble m_commentToolbar;
	private RectF mBorderRect;
	private Paint mPaint;
	/**
	 * Consulted only for the image picker; comment hosts ask the screen tool controller instead.
	 */
	private boolean mIsHandMode;
	private boolean mIsFirstDraw;
	/**
	 * Set after the first real-size setup so that the following onDraw skips painting and
	 * schedules another draw.
	 */
	private boolean mNotDraw = false;

	private boolean m_isEditableImagePicker;

	public AEditableBottomBar(Context context, AEditableBaseView aEditableBaseView, boolean isFromImagepicker, AEditableBottomBar.BaseCommentAble commentToolbar, MainFrameView mfView) {
		super(context, aEditableBaseView);
		m_isEditableImagePicker = isFromImagepicker;
		m_commentToolbar = commentToolbar;
		mMfView = mfView;
		init();
	}

	private void init() {
		setPadding(AEditableConst.Size.EDITABLE_GAP_30, 0, AEditableConst.Size.EDITABLE_GAP_30, AEditableConst.Size.EDITABLE_GAP_15);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.TRANSPARENT);
		init_ToolbarButtons();
		init_Draw();

		if (isFromImagePicker()) {
			// Deferred through the view's message queue so it runs after construction; for an
			// image picker, setCommentMode only clears the hand flag.
			post(new Runnable() {
				@Override
				public void run() {
					setCommentMode(false);
				}
			});
		}
	}

	private void init_Draw() {
		init_FirstDraw();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		// An alpha of 191 out of 255 makes the background about three quarters opaque.
		mPaint.setAlpha(191);
		mPaint.setStyle(Paint.Style.FILL);
		mBorderRect = new RectF();
	}

	private void init_ToolbarButtons() {
		mToolbarButtons = new APopupToolbarButton[TOOLBAR_BUTTONS.length];
		for (int i = 0; i < TOOLBAR_BUTTONS.length; ++i) {
			mToolbarButtons[i] = new APopupToolbarButton(getContext(), TOOLBAR_BUTTONS[i], getBaseView());
			addView(mToolbarButtons[i]);
		}

		// The first button gets no left padding so the row starts at the bar's own padding.
		View v = mToolbarButtons[0];

		AEditableUtil.setViewPadding(v, 0, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
	}

	private void setMode(boolean isHandMode) {
		mIsHandMode = isHandMode;
	}

	public void callAlertDlg() {
		if (isFromImagePicker()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(OZAndroidResource.getResource("image.edit.remove.all.edits"));
			// Confirming asks the activity to clear all comments with the argument false;
			// cancelling just closes the dialog.
			builder.setPositiveButton(OZAndroidResource.getResource(60019), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callActivityMethod("CommentClear", new Object[] {false});
				}
			});
			builder.setNegativeButton(OZAndroidResource.getResource(60020), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		} else {
			// Comment hosts handle confirmation themselves, given their eraser-confirm setting.
			getCommentAble().CommentConfirmClearForScript(getCommentAble().IsEraserConfirm());
		}
	}

	public AEditableBottomBar.BaseCommentAble getCommentAble() {
		return m_commentToolbar;
	}

	public MainFrameView getMainFrameView() {
		return mMfView;
	}

	public APopupToolbarButton getToolbarButton(int index) {
		// Returns null for an id not in TOOLBAR_BUTTONS.
		for (int i = 0; i < TOOLBAR_BUTTONS.length; ++i)
			if (TOOLBAR_BUTTONS[i] == index)
				return mToolbarButtons[i];

		return null;
	}

	public void init_FirstDraw() {
		mIsFirstDraw = true;
	}

	public boolean isCommentMode() {
		if (isFromImagePicker()) {
			return !mIsHandMode;
		} else {
			// The expression reduces to: the controller is in comment mode and either not in memo
			// mode or stylus-only drawing is on; for example, memo mode on with stylus-only off
			// gives false.
			boolean isCommentMemoMode = getMainFrameView().getOverlayLayout().getScreenToolController().isCommentMemoMode();
			return !(isCommentMemoMode && !(m_commentToolbar.isOnlyDrawWithStylusPen() && isCommentMemoMode)) && getMainFrameView().getOverlayLayout().getScreenToolController().isCommentMode();
		}
	}

	public boolean isFromComment() {
		return !m_isEditableImagePicker;
	}

	public boolean isFromImagePicker() {
		return m_isEditableImagePicker;
	}

	public boolean isHandMode() {
		if (isFromImagePicker()) {
			return mIsHandMode;
		} else {
			// With stylus-only drawing the bar never reports hand mode, even when the controller
			// is in memo mode.
			if (m_commentToolbar.isOnlyDrawWithStylusPen())
				return false;
			return getMainFrameView().getOverlayLayout().getScreenToolController().isCommentMemoMode();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int width = getWidth();
		final int height = getHeight();

		if (mIsFirstDraw) {
			// A zero size means layout has not happened yet, so setup waits for a later draw with
			// mIsFirstDraw still true.
			if (width != 0 && height != 0) {
				setVisibleBtn();

				// Button 0 is shown only when drawing is not limited to a stylus.
				boolean eraseOneVisibled = !m_commentToolbar.isOnlyDrawWithStylusPen();

				// Padding changes only when button 0's visibility must flip. The button that
				// becomes leftmost loses its left padding, and when button 0 reappears, button 1
				// takes button 2's left padding like any middle button.
				if (eraseOneVisibled != (mToolbarButtons[0].getVisibility() == View.VISIBLE)) {
					View toolbarButton;
					if (eraseOneVisibled) {
						toolbarButton = mToolbarButtons[0];
					} else {
						toolbarButton = mToolbarButtons[1];
					}

					AEditableUtil.setViewPadding(toolbarButton, 0, toolbarButton.getPaddingTop(), toolbarButton.getPaddingRight(), toolbarButton.getPaddingBottom());

					if (eraseOneVisibled) {
						AEditableUtil.setViewPadding(mToolbarButtons[1], mToolbarButtons[2].getPaddingLeft(), mToolbarButtons[1].getPaddingTop(), mToolbarButtons[1].getPaddingRight(), mToolbarButtons[1].getPaddingBottom());
					}

					mToolbarButtons[0].setVisibility(eraseOneVisibled ? View.VISIBLE : View.GONE);
				}

				mNotDraw = true;
				mIsFirstDraw = false;
			}
		}

		if (mNotDraw) {
			mNotDraw = false;
			// The frame right after setup is not painted; the redraw requested 100 ms later paints
			// the bar with the new visibility and padding.
			postInvalidateDelayed(100);
			return;
		}

		super.onDraw(canvas);

		// The background stops EDITABLE_GAP_15 above the bottom, matching the bottom padding set
		// in init.
		mBorderRect.set(0f, 0f, width, height - AEditableConst.Size.EDITABLE_GAP_15);

		// The corner radius is half the background height (integer division), giving fully rounded
		// ends; for example, height 101 with a gap of 15 gives 86 / 2 = 43.
		canvas.drawRoundRect(mBorderRect, (height - AEditableConst.Size.EDITABLE_GAP_15) / 2, (height - AEditableConst.Size.EDITABLE_GAP_15) / 2, mPaint);
	}

	public void setCommentMode() {
		setCommentMode(true);
	}

	/**
	 * For the image picker this only clears the hand flag; comment hosts also switch the
	 * controller mode.
	 */
	public void setCommentMode(boolean showCommentDialog) {
		setMode(false);

		if (isFromComment()) {
			boolean isFillMode;
			// modes 3 and 4 use the fill controller mode
			switch (getBaseView().getCommentMode()) {
				case 3:
				case 4:
					isFillMode = true;
					break;
				default:
					isFillMode = false;
					break;
			}

			if (isFillMode) {
				getMainFrameView().getOverlayLayout().getScreenToolController().setCommentFillMode();
			} else {
				getMainFrameView().getOverlayLayout().getScreenToolController().setCommentMode();
			}

			// setCommentMode() passes true here, while the deferred call from init passes false.
			if (showCommentDialog)
				getCommentAble().SetCommentShow(true);
		}
	}

	public void setHandMode() {
		setMode(true);
		if (isFromComment()) {
			// Image picker hosts only set the local flag.
			getMainFrameView().getOverlayLayout().getScreenToolController().setCommentMemoMode();
		}
	}

	public void setModeBackground() {
		for (int i = 0; i < mToolbarButtons.length; ++i) {
			// Each button refreshes its own look from the current mode.
			mToolbarButtons[i].updateState();
		}
	}

	public void setVisibleBtn() {
		// Comment Toolbar Visiable Setting
		if (isFromComment()) {
			// Buttons 0 and 1 are not handled here; onDraw sets button 0 from the stylus-only
			// setting.
			getToolbarButton(2).setVisibility(getCommentAble().IsVisibleEraserAll() ? View.VISIBLE : View.GONE);
			getToolbarButton(3).setVisibility(getCommentAble().IsVisibleMemo() ? View.VISIBLE : View.GONE);
			getToolbarButton(4).setVisibility(getCommentAble().IsVisibleImage() ? View.VISIBLE : View.GONE);

			// Color and thickness settings apply only when the base view has a popup parent.
			if (getBaseView().getPopupParent() != null) {
				if (!getCommentAble().IsVisibleColor()) // Color가 False일때만 적용
					getBaseView().setButtonProperties(getBaseView().getPopupParent(), false, false);

				// When the thickness control is hidden, the pen seek bar is fixed.
				getBaseView().getPenSeekBar().setFixedEnabled(!getCommentAble().IsVisibleThick());
			}
		}
	}

	/**
	 * コメント（ペン・メモ）ツールバーの設定と操作の受け口
	 */
	public static abstract class BaseCommentAble {
		/**
		 * Defaults: every getter returns 0, every IsVisible check returns true, the
		 * eraser-confirm, auto-hide and stylus-only checks return false, and every setter or
		 * action does nothing, so a subclass overrides only what its host supports.
		 */
		public int getColorValue(int pen) { return 0; }
		public void setColorValue(int pen, int color) { }
		public int getThickValue(int pen) { return 0; }
		public void setThickValue(int pen, int thick) { }
		public int getSelectedPen() { return 0; }
		public void setSelectedPen(int index) { }
		public int getMemoHalign() { return 0; }
		public int getMemoValign() { return 0; }
		public int getMemoFontColor() { return 0; }
		public int getMemoFontSize() { return 0; }
		public int getMemoFontStyle() { return 0; }
		public int getMemoFillColor() { return 0; }
		public int getMemoBackGroundAlpha() { return 0; }
		public int getMemoTransParent() { return 0; }
		public boolean IsVisiblePen() { return true; }
		public boolean IsVisibleHPen() { return true; }
		public boolean IsVisibleEraser() { return true; }
		public boolean IsVisibleEraserAll() { return true; }
		public boolean IsVisibleSelectCompStroke() { return true; }
		public boolean IsVisibleSelectCompFill() { return true; }
		public boolean IsVisibleColor() { return true; }
		public boolean IsVisibleMemo() { return true; }
		public boolean IsVisibleImage() { return true; }
		public boolean IsVisibleThick() { return true; }
		public boolean IsEraserConfirm() { return false; }
		public boolean IsOpenBtnAutoHide() { return false; }
		public boolean isOnlyDrawWithStylusPen() { return false; }
		public void SetIgnoreAutoHide(boolean ignore) { }
		public void SetCommentShow(boolean show) { }
		public void SetUserInteractionEnabled(boolean enable) { }
		public void CommentConfirmClearForScript(boolean confirm) { }
		public void RemoveEditObj() { }
	}
}
