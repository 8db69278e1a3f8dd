/*
 * Builds a horizontal search bar (close button, single-line text field, previous, next and
 * settings buttons) and a settings dialog with whole-word and match-case checkboxes, and turns
 * user actions into a call to the native controller's searchText with the typed word and an int of
 * option bits. The FLAG_* bits live in mStatus, which the button listener, the checkbox listener
 * and the keyboard search action set or clear before search() reads it. One SearchOnClickListener
 * serves every button and checkbox, dispatching on the view IDs declared below. Hiding the bar
 * hides the keyboard, dismisses the dialog and resets both text and status, so all options,
 * including whole-word and match-case, start cleared on the next use.
 */
package oz.viewer.ui.main.overlay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import oz.resource.OZAndroidResource;
import oz.viewer.ui.dlg.OZLinearLayout;

public class ASearchManager extends UserCloseAbleOZOverlayView {
	/**
	 * Option bits OR-ed into mStatus, one bit each so isStatus can test them independently; for
	 * example FLAG_DOWN with FLAG_MATCHCASE is 1 | 4 = 5.
	 */
	static final int FLAG_DOWN = 1 << 0;
	static final int FLAG_WHOLEWORD = 1 << 1;
	static final int FLAG_MATCHCASE = 1 << 2;
	static final int FLAG_FINDNEXT = 1 << 3;

	/**
	 * View IDs for the bar buttons, the checkboxes and the dialog's close label; the listener
	 * switches on them and showSettingDialog finds the checkboxes by them, so they must stay
	 * distinct.
	 */
	private static final int CLOSE_BTN_ID = 1;
	private static final int PREV_BTN_ID = 2;
	private static final int NEXT_BTN_ID = 3;
	private static final int SETTING_BTN_ID = 4;
	private static final int WHOLEWORD_BTN_ID = 5;
	private static final int MATCHCASE_BTN_ID = 6;
	private static final int SETTINGCLOSE_BTN_ID = 7;
	private static final String CLOSE_BTN_PATH = "resource/toolbar_close@2x.png";
	private static final String PREV_BTN_PATH = "resource/toolbar_prev@2x.png";
	private static final String NEXT_BTN_PATH = "resource/toolbar_next@2x.png";
	private static final String SETTING_BTN_PATH = "resource/toolbar_setting@2x.png";
	/**
	 * Combination of FLAG_* bits passed as the options argument of searchText; reset() sets it
	 * back to 0.
	 */
	private int mStatus;
	private LinearLayout mView;
	/**
	 * Created on the first showSettingDialog call and reused afterwards; package-private so the
	 * listener can dismiss it.
	 */
	Dialog mSettingDialog;
	private ASearchManager.SearchOnClickListener mOnButtonClickListener;
	private EditText mFindEditText;

	public ASearchManager(OverlayLayout parent) {
		super(parent, 5);
		setHideVisibility(View.GONE);
		// The listener must exist before initView, because every button built there registers it.
		mOnButtonClickListener = new ASearchManager.SearchOnClickListener(this);
		initView();
	}

	private ImageButton getCloseButton() {
		return getImageButton(getContext(), CLOSE_BTN_ID, CLOSE_BTN_PATH, 0.75F, mOnButtonClickListener);
	}

	private EditText getEditText() {
		EditText find = new EditText(getContext());
		find.setBackgroundDrawable(null);
		find.setSingleLine(true);
		find.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		find.setTextColor(Color.BLACK);
		find.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search key acts like the next button: hide the keyboard, set
				// forward find-next bits and search; returning true consumes the action, while any
				// other action returns false and keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();
					addStatus(FLAG_DOWN);
					addStatus(FLAG_FINDNEXT);
					search();
				} else {
					return false;
				}

				return true;
			}
		});
		// Zero width with weight 1 lets the field take whatever horizontal space its frame has
		// left.
		find.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
		return find;
	}

	private String getFindWord() {
		return mFindEditText.getText().toString();
	}

	private static ImageButton getImageButton(Context context, int id, String path, float scale,
			View.OnClickListener listener) {
		return getImageButton(context, id, path, 255, scale, listener);
	}

	private static ImageButton getImageButton(Context context, int id, String path, int alpha, float scale,
			View.OnClickListener listener) {
		// Alpha runs 0 to 255: close uses 255 through the shorter overload, prev and next 200,
		// settings 220.
		ImageButton btn = AOverlayUtil.createImageButton(context, id, path, alpha, listener);
		ASearchManager.setImageButtonDefault(btn, AOverlayUtil.getAssetIcon(context, path), scale);
		return btn;
	}

	private ImageButton getNextButton() {
		return getImageButton(getContext(), NEXT_BTN_ID, NEXT_BTN_PATH, 200, 0.8F, mOnButtonClickListener);
	}

	private ImageButton getPrevButton() {
		return getImageButton(getContext(), PREV_BTN_ID, PREV_BTN_PATH, 200, 0.8F, mOnButtonClickListener);
	}

	private ImageButton getSettingButton() {
		return getImageButton(getContext(), SETTING_BTN_ID, SETTING_BTN_PATH, 220, 0.8F, mOnButtonClickListener);
	}

	/**
	 * Builds the dialog content: a grey strip holding a text label with SETTINGCLOSE_BTN_ID, above
	 * a white panel with the two checkboxes. The checkboxes only change mStatus through the shared
	 * listener; no search runs until prev, next or the keyboard action.
	 */
	private ViewGroup getSettingDialogChildView() {
		LinearLayout dialogLayout = new LinearLayout(getContext());
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		TextView close = new TextView(getContext());
		close.setId(SETTINGCLOSE_BTN_ID);
		close.setTextSize(25);
		close.setTextColor(Color.BLACK);
		close.setText(OZAndroidResource.getResource("close.label"));
		close.setOnClickListener(mOnButtonClickListener);
		LinearLayout closeFrame = new LinearLayout(getContext());
		closeFrame.setBackgroundColor(Color.rgb(190, 190, 190));
		closeFrame.setPadding(AOverlayUtil.getDP10(), AOverlayUtil.getDP5(), AOverlayUtil.getDP10(),
				AOverlayUtil.getDP5());
		closeFrame.addView(close);
		dialogLayout.addView(closeFrame);
		LinearLayout contentFrame = new LinearLayout(getContext());
		// Keeps the default side padding and removes only the top and bottom padding.
		contentFrame.setPadding(contentFrame.getPaddingLeft(), 0, contentFrame.getPaddingRight(), 0);
		contentFrame.setBackgroundColor(Color.WHITE);
		contentFrame.setOrientation(LinearLayout.VERTICAL);
		int dp30 = AOverlayUtil.DpToPx(30);
		CheckBox wordUnit = new CheckBox(getContext());
		wordUnit.setId(WHOLEWORD_BTN_ID);
		wordUnit.setOnCheckedChangeListener(mOnButtonClickListener);
		wordUnit.setPadding(wordUnit.getPaddingLeft(), 0, wordUnit.getPaddingRight(), 0);
		wordUnit.setTextSize(25);
		wordUnit.setTextColor(Color.BLACK);
		wordUnit.setText(OZAndroidResource.getResource("word.unit.text"));
		LinearLayout wordUnitFrame = new LinearLayout(getContext());
		// Whole-word padding is dp30 left and top and twice that on the right; the match-case
		// frame below uses half dp30 on top and dp30 at the bottom, e.g. with dp30 = 60 it gets
		// 60, 30, 120, 60.
		wordUnitFrame.setPadding(dp30, dp30, 2 * dp30, 0);
		wordUnitFrame.addView(wordUnit);
		contentFrame.addView(wordUnitFrame);
		CheckBox matchCase = new CheckBox(getContext());
		matchCase.setId(MATCHCASE_BTN_ID);
		matchCase.setOnCheckedChangeListener(mOnButtonClickListener);
		matchCase.setPadding(matchCase.getPaddingLeft(), 0, matchCase.getPaddingRight(), 0);
		matchCase.setTextSize(25);
		matchCase.setTextColor(Color.BLACK);
		matchCase.setText(OZAndroidResource.getResource("case.sensetive.text"));
		LinearLayout matchCaseFrame = new LinearLayout(getContext());
		matchCaseFrame.setPadding(dp30, dp30 / 2, 2 * dp30, dp30);
		matchCaseFrame.addView(matchCase);
		contentFrame.addView(matchCaseFrame);
		dialogLayout.addView(contentFrame);
		return dialogLayout;
	}

	/**
	 * Needs mFindEditText, built in initView, because its window token identifies the window whose
	 * keyboard is hidden.
	 */
	final void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(mFindEditText.getWindowToken(), 0);
	}

	/**
	 * Lays out, from left to right, close, the edit frame, prev, next and settings. The bar starts
	 * GONE, and its touch listener hides the keyboard and consumes touches on the bar itself.
	 */
	private void initView() {
		mView = new LinearLayout(getContext());
		mView.setOrientation(LinearLayout.HORIZONTAL);
		mView.setVisibility(View.GONE);
		mView.setGravity(Gravity.LEFT | Gravity.CENTER);
		mView.setOnTouchListener(new ASearchManager.OnTouchSearchView());
		mView.setPadding(AOverlayUtil.DpToPx(15), AOverlayUtil.getDP5(), AOverlayUtil.DpToPx(15),
				AOverlayUtil.getDP5());
		mView.setBackgroundColor(Color.argb(255, 217, 217, 217));
		mView.addView(getCloseButton());
		mFindEditText = getEditText();
		OZLinearLayout editframe = new OZLinearLayout(getContext());
		editframe.setFocusable(true);
		editframe.setFocusableInTouchMode(true);
		editframe.setOrientation(LinearLayout.HORIZONTAL);
		editframe.addView(mFindEditText);
		LinearLayout.LayoutParams frem_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
		frem_params.leftMargin = AOverlayUtil.getDP10();
		frem_params.rightMargin = AOverlayUtil.getDP10();
		editframe.setLayoutParams(frem_params);
		mView.addView(editframe);
		mView.addView(getPrevButton());
		mView.addView(getNextButton());
		mView.addView(getSettingButton());
	}

	/**
	 * Clearing to 0 also drops the whole-word and match-case choices, so the dialog shows both
	 * unchecked next time.
	 */
	private void reset() {
		setStatus(0);
		setFindWord("");
	}

	/**
	 * Gives the button fresh LinearLayout params with 5dp side margins, then calls
	 * AOverlayUtil.setImageButtonSize with the scale (0.75 for close, 0.8 for the others).
	 */
	private static void setImageButtonDefault(ImageButton btn, Drawable d, float scale) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
		params.leftMargin = AOverlayUtil.getDP5();
		params.rightMargin = AOverlayUtil.getDP5();
		btn.setLayoutParams(params);
		AOverlayUtil.setImageButtonSize(btn, scale);
	}

	private void setStatus(int status) {
		mStatus = status;
	}

	/**
	 * The content is built only once, but the checkboxes are synced from mStatus on every call
	 * because reset() may have cleared the bits. setChecked can fire onCheckedChanged, which
	 * ignores the change when the bit already matches; show() is called only if the dialog is not
	 * already showing.
	 */
	final void showSettingDialog() {
		if (mSettingDialog == null) {
			mSettingDialog = new Dialog(getContext());
			mSettingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSettingDialog.addContentView(getSettingDialogChildView(),
					new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		CheckBox wordUnit = (CheckBox) mSettingDialog.findViewById(WHOLEWORD_BTN_ID);
		if (wordUnit != null) {
			wordUnit.setChecked(isStatus(FLAG_WHOLEWORD));
		}

		CheckBox matchCase = (CheckBox) mSettingDialog.findViewById(MATCHCASE_BTN_ID);
		if (matchCase != null) {
			matchCase.setChecked(isStatus(FLAG_MATCHCASE));
		}

		if (!mSettingDialog.isShowing()) {
			mSettingDialog.show();
		}
	}

	/**
	 * OR sets the bits; adding a bit that is already set leaves mStatus unchanged.
	 */
	void addStatus(int status) {
		mStatus = status | mStatus;
	}

	@Override
	protected void addToOverlayView(OverlayLayout parent, View view) {
		((FrameLayout) parent.findLayout(21120)).addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public int getStatus() {
		return mStatus;
	}

	@Override
	protected View getView() {
		return mView;
	}

	@Override
	public void hide() {
		// After the base hide, the keyboard is closed, an open dialog is dismissed, and text and
		// flags are cleared.
		super.hide();
		hideKeyboard();
		if (mSettingDialog != null && mSettingDialog.isShowing()) {
			mSettingDialog.dismiss();
		}
		reset();
	}

	/**
	 * True only when every bit of the argument is set: with mStatus = 5, isStatus(1) is true and
	 * isStatus(3) is false; isStatus(0) is always true.
	 */
	public boolean isStatus(int status) {
		return (mStatus & status) == status;
	}

	void removeStatus(int status) {
		// Clears just the given bits: mStatus = 11 (DOWN, WHOLEWORD, FINDNEXT) with
		// removeStatus(FLAG_DOWN) gives 10.
		mStatus = ~status & mStatus;
	}

	public void search() {
		// Sends the field's current text and flags as they stand; an empty field is passed on
		// unchanged.
		getNativeController().searchText(getFindWord(), getStatus());
	}

	void setFindWord(String word) {
		mFindEditText.setText(word);
	}

	/**
	 * Consuming every touch on the bar stops it from reaching views underneath, and it also
	 * dismisses the keyboard.
	 */
	class OnTouchSearchView implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideKeyboard();
			return true;
		}
	}

	/**
	 * Shared by the bar buttons, the dialog label and both checkboxes, holding the manager whose
	 * status it edits.
	 */
	static class SearchOnClickListener extends DisallowFastContinuousClickListener
			implements CompoundButton.OnCheckedChangeListener {
		final ASearchManager manager;

		SearchOnClickListener(ASearchManager manager) {
			this.manager = manager;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id = buttonView.getId();
			int status = 0;
			switch (id) {
			case ASearchManager.WHOLEWORD_BTN_ID:
				status = ASearchManager.FLAG_WHOLEWORD;
				break;
			case ASearchManager.MATCHCASE_BTN_ID:
				status = ASearchManager.FLAG_MATCHCASE;
				break;
			}

			// Does nothing for an unknown ID, or when the flag already matches the box, as happens
			// when showSettingDialog syncs the boxes.
			if (status != 0 && manager.isStatus(status) != isChecked) {
				if (isChecked) {
					manager.addStatus(status);
				} else {
					manager.removeStatus(status);
				}
			}
		}

		@Override
		public void onClickEvent(View v) {
			// Only prev and next leave flag true, so they alone run a search after updating the
			// direction bits.
			boolean flag = true;
			switch (v.getId()) {
			// Backward search: FINDNEXT set and DOWN cleared, so a status of 0 becomes 8.
			case ASearchManager.PREV_BTN_ID:
				manager.addStatus(ASearchManager.FLAG_FINDNEXT);
				manager.removeStatus(ASearchManager.FLAG_DOWN);
				break;
			// Forward search: FINDNEXT and DOWN set, so a status of 0 becomes 9.
			case ASearchManager.NEXT_BTN_ID:
				manager.addStatus(ASearchManager.FLAG_FINDNEXT);
				manager.addStatus(ASearchManager.FLAG_DOWN);
				break;
			case ASearchManager.CLOSE_BTN_ID:
				flag = false;
				// hide() resets the bar before performOnCloseButtonClick is called.
				manager.hide();
				manager.performOnCloseButtonClick();
				break;
			case ASearchManager.SETTING_BTN_ID:
				flag = false;
				manager.hideKeyboard();
				manager.showSettingDialog();
				break;
			case ASearchManager.SETTINGCLOSE_BTN_ID:
				flag = false;
				if (manager.mSettingDialog != null) {
					manager.mSettingDialog.dismiss();
				}
				break;
			default:
				flag = false;
				break;
			}

			if (flag) {
				manager.search();
			}
		}
	}
}
