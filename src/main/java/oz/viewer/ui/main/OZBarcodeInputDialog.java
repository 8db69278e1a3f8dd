/*
 * Edits a barcode label for an ICEditWnd parent in a modal dialog. show() builds the dialog with a
 * text field and clear and confirm buttons; while it is open the parent's m_barcodeEditText points
 * at that field and m_text mirrors each edit. Every dismissal, whether by confirm, back key or
 * configuration change, runs DismissListener, which copies the text back to the parent. The
 * ScrollView itself only hosts a touch-absorbing vertical layout whose height is derived from a
 * toolbar icon size.
 */
package oz.viewer.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;

import oz.client.shape.ui.ICEditWnd;
import oz.main.OZStorage;
import oz.resource.OZAndroidResource;
import oz.util.OZButton;
import oz.util.OZDialogBuilder;
import oz.util.OZScrollableDialogBuilder;

public class OZBarcodeInputDialog extends ScrollView implements View.OnClickListener {

	// value
	int bg_alpha = 0;
	int bg_color = 0;
	boolean m_isMultiLine = false;

	// UI
	ICEditWnd mParent = null;
	Dialog mPopupDlg = null;
	TextView blankView1 = null;
	TextView blankView2 = null;

	Context mContext = null;
	LinearLayout llayout = null;
	/**
	 * Fallback height in pixels, replaced in the constructor by the size OZStorage derives from
	 * the comment icon.
	 */
	int TOOLBAR_ICON_HEIGHT = 40;
	String cmtInputMode = "resource/comment05@2x.png";

	private final int ICON_ID_MEMO_LABEL = 1000;
	private final int ICON_ID_MEMO_INIT = 1001; // INIT (Label Dialog)
	private final int ICON_ID_MEMO_COMPLETE = 1002; // COMPLETE(Label Dialog)

	/**
	 * The dialog's input field; the parent holds it as m_barcodeEditText while the dialog is open,
	 * and DismissListener reads it.
	 */
	EditText m_labelEditText = null;

	String m_caption = "";
	OZButton m_initBtn;
	OZButton m_confirmBtn;

	public OZBarcodeInputDialog(Context context, ICEditWnd mParentWnd, boolean isMultiLine, String caption) {
		super(context);

		mContext = context;
		mParent = mParentWnd;
		m_caption = caption;
		m_isMultiLine = isMultiLine;

		// If the icon cannot be loaded the exception is ignored and the default of 40 stays.
		try {

			Drawable icon = OZStorage.getDrawable(this.getResources().getAssets().open(OZStorage.getImagePath(cmtInputMode)));
			TOOLBAR_ICON_HEIGHT = OZStorage.getButtonSizeWithScreen(icon);
		} catch (Exception e) {
		}

		this.llayout = new LinearLayout(context);
		this.llayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 48));
		this.llayout.setOrientation(LinearLayout.VERTICAL);
		this.llayout.setOnTouchListener(new OnTouchListener() { // consume touches
																// so they do not
																// reach layers
																// below

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

		// Order matters: inits() empties llayout first, so setResizeLayerTop sees zero children
		// and sizes the view to exactly one icon height.
		this.inits();
		this.setResizeLayerTop();

	}

	private void addMenuLayout(LinearLayout llayout_, View view, LinearLayout.LayoutParams params, int gravity) {
		LinearLayout mLLayout = new LinearLayout(getContext());

		llayout_.addView(mLLayout, params);

		mLLayout.addView(view);
		mLLayout.setGravity(gravity);
	}

	/**
	 * Builds a scrollable dialog at least 550 dp wide with the init button at the bottom right of
	 * a bottom custom title; a confirm button is added only when both it and its listener are
	 * given.
	 */
	private OZScrollableDialogBuilder createBuilder(OZButton initBtn, OZButton confirmBtn, OnClickListener initListener,
			OnClickListener confirmListener) {
		OZScrollableDialogBuilder lBuilder = new OZScrollableDialogBuilder(getContext());
		lBuilder.setUseCustomView(true);
		int widthInPx = OZStorage.DpToPx(getContext(), 550, true, true, true);
		lBuilder.setMinWidth(widthInPx);

		lBuilder.addButton(initBtn, OZDialogBuilder.OZ_DIALOG_LAYOUT_CUSTOM_TITLE_BOTTOM_RIGHT, initListener);
		lBuilder.setUseCustomTitle(OZDialogBuilder.CUSTOM_TITLE_BOTTOM);
		if (confirmBtn != null && confirmListener != null) {
			lBuilder.addButton(confirmBtn, OZDialogBuilder.OZ_DIALOG_LAYOUT_CUSTOM_TITLE_BOTTOM_RIGHT, confirmListener);
		} else {
			// blank view as wide as the init button keeps the layout balanced
			Drawable drawable = OZStorage.getResourceDrawable(initBtn.getBackground());
			TextView blank = new TextView(getContext());
			// initBtn needs a background drawable here, since the blank takes its intrinsic width.
			blank.setWidth(drawable.getIntrinsicWidth());
			final int numBtnsLeftOfBlank = 0;
			lBuilder.addView(blank, OZDialogBuilder.OZ_DIALOG_LAYOUT_CUSTOM_TITLE_BOTTOM_RIGHT, numBtnsLeftOfBlank);
		}
		return lBuilder;
	}

	/**
	 * Creates and shows a new dialog on each call, replacing mDialogLabel: buttons, builder, input
	 * field and listeners come first, then show, focus and a delayed cursor placement.
	 */
	private void dialogLabelCreate() {
		OnClickListener lListenerInit = new OnClickListener() {
			public void onClick(View v) {
				performInitBtnClick();
			}
		};

		OnClickListener lListenerConfirm = new OnClickListener() {
			public void onClick(View v) {
				// Dismissing runs DismissListener, which copies the text back to the parent.
				mDialogLabel.dismiss();
				mDialogLabel = null;
			}
		};

		LinearLayout llayout = new LinearLayout(getContext());
		llayout.setPadding(0, OZStorage.padding_10, 0, OZStorage.padding_10);

		// In single-line mode CR and LF characters are stripped so the field starts on one line;
		// multi-line captions keep them.
		if (m_isMultiLine == false && m_caption.length() > 0) {
			m_caption = m_caption.replaceAll("[\n\r]", "");
		}

		String editMode = "resource/default_btn_empty_d@2x.png";
		m_initBtn = getMenuButton(editMode, ICON_ID_MEMO_INIT, false);

		String completeMode = "resource/default_btn_confirm_icon@2x.png";
		m_confirmBtn = getMenuButton(completeMode, ICON_ID_MEMO_COMPLETE, false);

		m_initBtn.setBackgroundDrawable(m_initBtn.getBackground(), new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
		m_confirmBtn.getBackground().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));

		// The clear button is usable only when there is text; the TextWatcher below keeps this in
		// step as the user types.
		if (m_caption.length() > 0) {
			m_initBtn.setEnabled(true);
		} else {
			m_initBtn.setEnabled(false);
		}

		OZScrollableDialogBuilder lBuilder = createBuilder(m_initBtn, m_confirmBtn, lListenerInit, lListenerConfirm);

		// edittext
		m_labelEditText = new EditText(getContext());
		// The parent applies its normal keyboard type and its input filters to the field.
		mParent.keyboardTypeSetting_Normal(m_labelEditText);

		mParent.setFilters(m_labelEditText);

		final int limitMemoInputShort = 300;

		// setHeight takes pixels, so the field is 300 px tall whatever the screen density.
		m_labelEditText.setHeight(limitMemoInputShort);
		m_labelEditText.setGravity(Gravity.TOP);

		m_labelEditText.setText(m_caption);

		m_labelEditText.setTextColor(Color.BLACK);
		m_labelEditText.setBackgroundColor(Color.WHITE);

		// API levels above 10 get IME_FLAG_NO_FULLSCREEN and older ones IME_FLAG_NO_EXTRACT_UI;
		// both keep the Done action.
		if (Build.VERSION.SDK_INT > 10) {
			m_labelEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
		} else {
			m_labelEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		}

		// Redirects the parent's barcode field to this input while the dialog is open;
		// DismissListener reads it and then restores the parent's own result field.
		mParent.m_barcodeEditText = m_labelEditText;
		m_labelEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, including setText from performInitBtnClick, so clearing
				// disables the clear button and sets mParent.m_text to an empty string.
				if (s.toString().length() > 0) {
					m_initBtn.setEnabled(true);
				} else {
					m_initBtn.setEnabled(false);
				}

				mParent.m_text = m_labelEditText.getText().toString();

			}
		});

		m_labelEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consuming Enter in single-line mode keeps newlines out of the field; all other
				// keys, Delete included, pass through.
				if (!m_isMultiLine && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				} else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					return false;
				}
				return false;
			}
		});

		lBuilder.addView(m_labelEditText, 12100);

		mDialogLabel = lBuilder.create();
		mDialogLabel.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses the dialog, which runs DismissListener, but returns false so the
				// dialog's default back handling still proceeds.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mDialogLabel.dismiss();
				}
				return false;
			}
		});

		mDialogLabel.setOnDismissListener(new DismissListener(this));
		mDialogLabel.show();

		m_labelEditText.requestFocus();

		// The 100 ms delay gives the shown dialog time to lay out before the cursor moves to the
		// end of the text; failures are only logged.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					m_labelEditText.setSelection(m_labelEditText.getText().length());
					m_labelEditText.setCursorVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100);

	}

	private EditText getEditText(EditText oldEditText, int leftPadding) {

		EditText editText = new EditText(getContext());

		editText.setFocusableInTouchMode(false);

		editText.setGravity(Gravity.RIGHT);
		editText.setText(Integer.toString(leftPadding));
		editText.setLayoutParams(new FrameLayout.LayoutParams(OZStorage.getPaddingInt(70), OZStorage.getPaddingInt(40)));

		editText.setTextColor(0xff808080);
		editText.setBackgroundColor(Color.WHITE);

		return editText;

	}

	/**
	 * Without highlighting the button is sized by setOZButtonCommonInit; with it the button gets
	 * two thirds of the image size and a blue tint, so a 90×60 image becomes 60×40.
	 */
	private OZButton getMenuButton(String fileName, int id, boolean isHilightImage) {
		String[] rkeys = { "OZInputComponentConfirmButton.Resource" };

		OZButton mBtn = getOZButtonFromResouce(rkeys, fileName, null, true);

		if (isHilightImage == false) {
			setOZButtonCommonInit(mBtn);
		} else {
			float height = (float) mBtn.getBackground().getIntrinsicHeight();
			float width = (float) mBtn.getBackground().getIntrinsicWidth();
			mBtn.setLayoutParams(new LinearLayout.LayoutParams((int) width * 2 / 3, (int) height * 2 / 3));

			mBtn.getBackground().setColorFilter(new PorterDuffColorFilter(0xff3a669b, PorterDuff.Mode.SRC_ATOP));
		}
		return mBtn;
	}

	/**
	 * Reuses btn or creates one. The title is set only on buttons not marked resource-backed. A
	 * successful image load marks the button as not resource-backed; changeDrawable absorbs
	 * IOException itself, so only other failures reach the log here.
	 */
	private OZButton getOZButtonFromResouce(OZButton btn, String[] rkeys, String imagePath, String imageTitle, boolean showDisable) {
		OZButton button = btn;
		if (button == null) {
			button = new OZButton(getContext());
		}
		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		if (imageTitle != null && !button.isResource()) {
			String titleStr = OZAndroidResource.getResource(imageTitle);
			button.setText(titleStr);
		}

		if (imagePath != null) {
			try {
				changeDrawable(button, imagePath, showDisable);
				button.setResource(false);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(this.toString(), "Failed get image : " + imagePath);
			}
		}

		return button;
	}

	private OZButton getOZButtonFromResouce(String[] rkeys, String imagePath, String imageTitle, boolean showDisable) {
		return getOZButtonFromResouce(null, rkeys, imagePath, imageTitle, showDisable);
	}

	private TextView getTextView(String string) {
		TextView popupView = new TextView(getContext());
		popupView.setBackgroundColor(0xffd9d9d9);
		popupView.setPadding(OZStorage.padding_10, OZStorage.padding_5, OZStorage.padding_10, OZStorage.padding_5);
		popupView.setText(string);
		popupView.setTextColor(Color.BLACK);
		return popupView;
	}

	/**
	 * Buttons marked resource-backed take their background's intrinsic size; others lose their
	 * padding and are sized by setOZButtonLayout.
	 */
	private void setOZButtonCommonInit(OZButton btn) {
		if (btn != null) {
			if (!btn.isResource()) {
				btn.setPadding(0, 0, 0, 0);
				setOZButtonLayout(btn);
			} else {
				btn.setLayoutParams(new LinearLayout.LayoutParams(btn.getBackground().getIntrinsicWidth(), btn.getBackground().getIntrinsicHeight()));
			}
		}
	}

	/**
	 * Sizes the button to its background image and scales both sides by OZStorage.getDensityDPI()
	 * only when that value is at most 1.5: at 1.5 a 40×30 image gives 60×45, at 2.0 it stays
	 * 40×30. setAllCaps needs API 21.
	 */
	private void setOZButtonLayout(OZButton button) {
		if (Build.VERSION.SDK_INT >= 21){ 
			button.setAllCaps(false);
		}
		float height = (float) button.getBackground().getIntrinsicHeight();
		float width = (float) button.getBackground().getIntrinsicWidth();

		float densityDPI = OZStorage.getDensityDPI();
		if (densityDPI <= 1.5f) {
			height *= OZStorage.getDensityDPI();
			width *= OZStorage.getDensityDPI();
		}

		button.setLayoutParams(new LinearLayout.LayoutParams((int) width, (int) height));
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {

		// The dialog is closed before the new configuration is applied, so DismissListener hands
		// the text typed so far to the parent.
		closeShowingDialog();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {

	}

	public void btnInvalidate() {
	}

	/**
	 * Lets ScrollView process the event but always reports it as not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return false;
	}

	/**
	 * Setting empty text fires the TextWatcher, which disables the clear button and empties
	 * mParent.m_text, before the parent is notified through nativeOnChange.
	 */
	public void performInitBtnClick() {
		m_labelEditText.setText("");
		mParent.nativeOnChange("");
	}

	/**
	 * Dialog for Label *
	 **/
	Dialog mDialogLabel;

	/**
	 * With showDisable the icon is tinted with a fresh TextView's default text colour; if the
	 * asset cannot be opened, the IOException is ignored and the button keeps its old background.
	 */
	protected void changeDrawable(OZButton btn, String filename, boolean showDisable) {

		try {
			Drawable icon = OZStorage.getDrawable(this.getContext().getResources().getAssets().open(OZStorage.getImagePath(filename)));
			if (showDisable) {
				TextView txt = new TextView(getContext());
				int chkColor = txt.getTextColors().getDefaultColor();

				icon.setColorFilter(new PorterDuffColorFilter(chkColor, PorterDuff.Mode.SRC_ATOP));
			}

			btn.setBackgroundDrawable(icon, showDisable);

		} catch (IOException e) {
		}

	}

	public void show() {
		dialogLabelCreate();
	}

	/**
	 * Leaves llayout null, so removeAll, setAddView and setResizeLayerTop, which dereference it,
	 * cannot run afterwards; mDialogLabel is not touched.
	 */
	public void dispose() {
		if (llayout != null && llayout.getChildCount() > 0) {
			llayout.removeAllViews();
		}
		llayout = null;
		if (mPopupDlg != null) {
			mPopupDlg = null;
		}

		blankView1 = null;
		blankView2 = null;
	}

	/**
	 * Only a showing dialog is dismissed and forgotten; the dismissal runs DismissListener.
	 */
	public void closeShowingDialog() {
		if (mDialogLabel != null && mDialogLabel.isShowing())
		{
			mDialogLabel.dismiss();
			mDialogLabel = null;
		}
	}

	public EditText getBarcodeInputEditText() {
		return m_labelEditText;
	}

	public void inits() {
		removeAll();
	}

	public boolean isShowingDialog() {
		return (mDialogLabel != null && mDialogLabel.isShowing());
	}

	public void removeAll() {
		if (this.llayout.getChildCount() > 0)
			this.llayout.removeAllViews();
	}

	/**
	 * Adds llayout only while this ScrollView has no child, since a ScrollView holds a single
	 * direct child.
	 */
	public void setAddView() {
		if (this.getChildCount() == 0) {
			this.addView(llayout);
			postInvalidate();
		}
	}

	/**
	 * The height is one icon height per llayout child plus one: with a 40 px icon and 2 children
	 * the view is 120 px tall. The layout's top padding is this view's top padding plus one icon
	 * height; its left padding stays its own, while right and bottom copy this view's.
	 */
	public void setResizeLayerTop() {
		int viewHeight = 0;

		viewHeight = TOOLBAR_ICON_HEIGHT * (llayout.getChildCount() + 1) + viewHeight;

		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, viewHeight, Gravity.LEFT);
		frameLayoutParams.topMargin = 0;
		setLayoutParams(frameLayoutParams);
		llayout.setPadding(llayout.getPaddingLeft(), this.getPaddingTop() + TOOLBAR_ICON_HEIGHT, this.getPaddingRight(), this.getPaddingBottom());
	}

	public void setToolbarBackgroundColor(int color) {
		// Only non-negative colour ints are applied, which excludes any colour whose alpha byte is
		// 0x80 or more. Example: 0x00112233 has red 0x11 and blue 0x33, so bg_color becomes opaque
		// 0xFF332211, while the layout gets the same swapped channels with bg_alpha as alpha.
		if (color >= 0) {

			// red and blue channels are swapped
			int mRed = Color.red(color);
			int mGreen = Color.green(color);
			int mBlue = Color.blue(color);
			bg_color = Color.rgb(mBlue, mGreen, mRed);
			llayout.setBackgroundColor(Color.argb(bg_alpha, mBlue, mGreen, mRed));

		}
	}
}
