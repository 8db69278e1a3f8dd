/*
 * Provides an on-screen amount keypad: a text display above a 4x4 grid of keys that edits a digit
 * string and reports each change to an OnBillKeyListener. Setters only raise mNeedUpdate;
 * updateKeyboard, run on the UI thread, tears down the views and rebuilds them through KeyBuilder,
 * which lays out placeholder cells and places one button per KeyBuilderInfo. A click reaches
 * onClick, which hands the button's tagged KeyBuilderInfo to its KeyAction. That action edits
 * mRealText at the caret through this view's methods, asks the listener for the text to show, and
 * passes it to requestUpdateText, which draws it on the UI thread.
 */
package oz.client.shape.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import oz.main.OZStorage;
import oz.resource.OZAndroidResource;

public class OZBillKeyboardView extends FrameLayout implements View.OnClickListener {

	/**
	 * TEXT_TYPE_ONLY_NUMBER turns on the 11-character limit, the digit filter in setRealText and
	 * the single-leading-zero rule; any other value lets every append through.
	 */
	public static final int TEXT_TYPE_NORMAL = 0;
	public static final int TEXT_TYPE_ONLY_NUMBER = 1;

	public static final int TYPE_BILL_KOR = 0;

	/**
	 * Every key button gets ID_KEY, so onClick can tell keys from other views before it reads the
	 * button's tag.
	 */
	private static final int ID_TEXT = 268404776;
	private static final int ID_KEY = 268404777;

	/**
	 * Chooses the branch in KeyAction.action, and with it the meaning of KeyAction.value: a digit
	 * for NUMBER, a count of zeros to append for MULTIPLY, a KEY_FUNCTION_* code for FUNCTION.
	 */
	private static final int KEY_ACTION_NUMBER = 0;
	private static final int KEY_ACTION_MULTIPLY = 1;
	private static final int KEY_ACTION_FUNCTION = -1;

	private static final int KEY_FUNCTION_OK = 1;
	private static final int KEY_FUNCTION_CANCEL = 2;
	private static final int KEY_FUNCTION_RESET = 3;
	private static final int KEY_FUNCTION_WON = 4;
	private static final int KEY_FUNCTION_BACKSPACE = 5;

	private OnBillKeyListener mListener;

	private TextView mDisplayTextView;

	private int mTextType;

	/**
	 * Holds the entered value; the display may show other text when the listener returns a
	 * different string.
	 */
	private String mRealText = "";
	private static final String DEFAULT_TEXT = "";
	/**
	 * While mCaret holds this sentinel, insertion happens at the end and follows the text as it
	 * grows; setCaret maps any negative value to it.
	 */
	private static final int CARET_LAST = -1;
	private int mCaret = CARET_LAST;

	private int mWidth;
	private int mHeight;

	private int mType;

	/**
	 * Set by the constructor, the size, scale and layout setters and setRealText; cleared only
	 * after updateKeyboard rebuilds the views.
	 */
	private boolean mNeedUpdate;

	private float mScale;

	private boolean mAllowMultiline;

	/**
	 * When true, requestUpdateText shrinks the display font until the text fits the keyboard
	 * width.
	 */
	boolean mDisplayViewAutoSize;

	/**
	 * Marks the view as needing an update so the first updateKeyboard call builds the layout at
	 * the default 500x500 size and scale 1.
	 */
	public OZBillKeyboardView(Context context) {
		super(context);
		mWidth = 500;
		mHeight = 500;
		mScale = 1;
		setNeedUpdate();
	}

	/**
	 * The arrays run in parallel by index, and rows sets the count, so cols, values and texts must
	 * be at least as long. A shorter actions array repeats its last entry; the one-element {
	 * KEY_ACTION_NUMBER } gives every key that action.
	 */
	private void addKeyBuilderInfos(KeyBuilder builder, int[] actions, int[] rows, int[] cols, int[] values, String[] texts) {
		{
			for (int i = 0; i < rows.length; i++) {
				KeyBuilderInfo info = new KeyBuilderInfo();
				info.getProperty().text = texts[i];
				info.getAction().value = values[i];
				info.getAction().action = actions[Math.min(i, actions.length - 1)];

				addKeyBuilderInfos_SetBackground(info);
				builder.setInfo(info, rows[i], cols[i]);
			}
		}
	}

	/**
	 * Digit and zero-appending keys share one white style; function keys are styled by their code.
	 * OK and CANCEL also get white text, and BACKSPACE gets an asset path, which makes build add
	 * an ImageView over its button.
	 */
	private void addKeyBuilderInfos_SetBackground(KeyBuilderInfo info) {
		{
			switch (info.getAction().action) {
			case KEY_ACTION_NUMBER:
			case KEY_ACTION_MULTIPLY: {
				info.getProperty().background = getRoundRectShape(10, 0, Color.WHITE, 1, Color.rgb(136, 138, 142));
			}
				break;
			case KEY_ACTION_FUNCTION: {
				switch (info.getAction().value) {
				case KEY_FUNCTION_OK: {
					info.getProperty().background = getRoundRectShape(10, 0, Color.rgb(22, 160, 232), 1,
							Color.rgb(39, 130, 178));
					info.getProperty().textColor = Color.WHITE;
				}
					break;
				case KEY_FUNCTION_CANCEL: {
					info.getProperty().background = getRoundRectShape(10, 0, Color.rgb(237, 95, 85), 1, Color.rgb(218, 77, 67));
					info.getProperty().textColor = Color.WHITE;
				}
					break;
				case KEY_FUNCTION_RESET: {
					info.getProperty().background = getRoundRectShape(10, 0, Color.rgb(173, 178, 188), 1, Color.rgb(136, 138, 142));
				}
					break;
				case KEY_FUNCTION_WON: {
					info.getProperty().background = getRoundRectShape(10, 0, Color.WHITE, 1, Color.rgb(136, 138, 142));
				}
					break;
				case KEY_FUNCTION_BACKSPACE: {
					info.getProperty().background = getRoundRectShape(10, 0, Color.WHITE, 1, Color.rgb(136, 138, 142));
					info.getProperty().top_background_path = "resource/bill_btn_del.png";
				}
					break;
				}
			}
				break;
			}
		}
	}

	/**
	 * Uses the alpha overload of getRoundRectShape, so the display keeps one look and does not
	 * fade like a pressed key.
	 */
	private TextView createDisplayTextView() {
		TextView row = new TextView(getContext());
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
		row.setId(ID_TEXT);
		row.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		row.setTextColor(Color.BLACK);
		if (!mAllowMultiline)
			row.setSingleLine();
		row.setPadding((int) (OZStorage.padding_1), 0, OZStorage.padding_10, 0);
		row.setBackgroundDrawable(getRoundRectShape(10, 0, Color.WHITE, 1, Color.rgb(136, 138, 142), 255));

		return row;
	}

	/**
	 * The stroke layer is drawn over the fill with the same corner radius, and the alpha applies
	 * to both layers together.
	 */
	private static LayerDrawable getRoundRectShape(float corner, int conerPosition, int fillColor, float lineWidth,
			int lineColor, int alpha) {
		PaintDrawable fill = new PaintDrawable(fillColor);
		fill.setCornerRadius(corner);
		fill.getPaint().setAntiAlias(true);
		fill.getPaint().setStyle(Paint.Style.FILL);

		PaintDrawable line = new PaintDrawable(lineColor);
		line.setCornerRadius(corner);
		line.getPaint().setAntiAlias(true);
		line.getPaint().setStyle(Paint.Style.STROKE);
		line.getPaint().setStrokeWidth(lineWidth);

		LayerDrawable shape = new LayerDrawable(new Drawable[] { fill, line });
		shape.setAlpha(alpha);
		return shape;
	}

	/**
	 * A pressed key is drawn at alpha 128, otherwise at 255, giving the button visible press
	 * feedback.
	 */
	private static StateListDrawable getRoundRectShape(float corner, int conerPosition, int fillColor, float lineWidth,
			int lineColor) {
		StateListDrawable states = new StateListDrawable();
		{
			states.addState(new int[] { android.R.attr.state_pressed }, getRoundRectShape(corner, conerPosition,
					fillColor, lineWidth, lineColor, 128));
			states.addState(new int[] { -android.R.attr.state_pressed }, getRoundRectShape(corner, conerPosition,
					fillColor, lineWidth, lineColor, 255));
		}
		return states;
	}

	/**
	 * Truncates toward zero; a size of 5 at scale 1.5 gives 7, not 8.
	 */
	final int getScaledSize(float size) {
		return (int) (size * getKeyboardScale());
	}

	private boolean isCaretLast() {
		return mCaret == CARET_LAST;
	}

	/**
	 * Clearing the display reference makes requestUpdateText do nothing until the rebuild attaches
	 * a new display.
	 */
	private void resetKeyboardViews() {
		removeAllViews();
		setDisplayTextView(null);
	}

	/**
	 * Fills a newly attached display at once with the listener's OnValueUpdate result, or with
	 * null, which requestUpdateText treats as the real text.
	 */
	private void setDisplayTextView(TextView textView) {
		mDisplayTextView = textView;
		if (mDisplayTextView != null)
			requestUpdateText(getBillKeyListener() != null ? getBillKeyListener().OnValueUpdate(this, getRealText())
					: null);
	}

	private void setNeedUpdate() {
		mNeedUpdate = true;
	}

	/**
	 * Drops every non-digit, then strips one leading zero per pass while the text is longer than
	 * one character, so "a007" becomes "7" and "000" becomes "0". The assignment inside the loop
	 * condition is always non-null and only feeds the next pass.
	 */
	private void setNumberText(String realText) {
		String text = realText.replaceAll("[^0-9]", DEFAULT_TEXT);
		// strip leading zeros, keeping a single "0"
		do {
			mRealText = text;
		} while (mRealText.startsWith("0") && mRealText.length() != 1 && (text = mRealText.substring(1)) != null);
	}

	/**
	 * Builds a 4x4 grid: digits 1-9 in rows 0-2, columns 0-2; 0 at row 3, column 1 between the two
	 * zero-appending keys; column 3 holds backspace, reset, OK and the won key from top to bottom.
	 */
	private void updateKeyboard_Bill_KOR() {
		KeyBuilder builder = new KeyBuilder(getContext());
		builder.setSize(getKeyboardWidth(), getKeyboardHeight(), 4, 4);

		{
			int[] rows = new int[] { 3, 0, 0, 0, 1, 1, 1, 2, 2, 2 };
			int[] cols = new int[] { 1, 0, 1, 2, 0, 1, 2, 0, 1, 2 };
			int[] values = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
			// Null labels make KeyBuilderInfo.update show the digit value itself.
			String[] texts = new String[] { null, null, null, null, null, null, null, null, null, null };
			addKeyBuilderInfos(builder, new int[] { KEY_ACTION_NUMBER }, rows, cols, values, texts);
		}
		{
			int[] rows = new int[] { 3, 3 };
			int[] cols = new int[] { 0, 2 };
			// number of zeros each key appends
			int[] values = new int[] { 4, 3 };
			String[] texts = new String[] { OZAndroidResource.getResource("textbox.bill.zero4"),
					OZAndroidResource.getResource("textbox.bill.zero3") };
			addKeyBuilderInfos(builder, new int[] { KEY_ACTION_MULTIPLY }, rows, cols, values, texts);
		}
		{
			int[] rows = new int[] { 0, 1, 2, 3 };
			int[] cols = new int[] { 3, 3, 3, 3 };
			int[] values = new int[] { KEY_FUNCTION_BACKSPACE, KEY_FUNCTION_RESET,
					KEY_FUNCTION_OK, KEY_FUNCTION_WON };
			String[] texts = new String[] { "", OZAndroidResource.getResource("textbox.bill.clear"),
					OZAndroidResource.getResource(60014), OZAndroidResource.getResource("textbox.bill.won") };
			addKeyBuilderInfos(builder, new int[] { KEY_ACTION_FUNCTION }, rows, cols, values, texts);
		}

		TextView displayView = createDisplayTextView();

		LinearLayout keyboardView = new LinearLayout(getContext());
		keyboardView.setOrientation(LinearLayout.VERTICAL);
		int gap = getScaledSize(OZStorage.padding_5);
		// Width -1 is MATCH_PARENT; the height comes from getDisplayTextViewHeight.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, getDisplayTextViewHeight());
		lp.setMargins(gap, gap, gap, gap);
		keyboardView.setPadding(gap, gap, gap, gap);
		keyboardView.addView(displayView, lp);
		keyboardView.addView(builder.build());

		addView(keyboardView, new FrameLayout.LayoutParams(-2, -2));

		// Attached only after the views are added, so the initial text lands on the display now in
		// the tree.
		setDisplayTextView(displayView);
	}

	/**
	 * In number mode, a nonzero digit typed after a lone "0" replaces it, avoiding "05". Otherwise
	 * the digit is inserted at the caret. An explicit caret moves past it: "123" with caret 1 plus
	 * 9 gives "1923" with caret 2. The sentinel caret stays at the end, and empty text resets the
	 * caret to it.
	 */
	public void appendRealNumber(int realNumber) {
		if (!canAppendZeroRealNumber() && realNumber > 0) {
			mRealText = "";
		}
		if (mRealText.isEmpty()) {
			mRealText = String.valueOf(realNumber);
			setCaret(CARET_LAST);
		} else {
			mRealText = String.format("%s%s%s", mRealText.substring(0, getCaret()), String.valueOf(realNumber),
					mRealText.substring(getCaret()));
			if (isCaretLast())
				return;
			setCaret(getCaret() + 1);
		}
	}

	/**
	 * Only number mode caps the length, at 11 characters.
	 */
	public boolean canAppendRealNumber() {
		if (mTextType != TEXT_TYPE_ONLY_NUMBER)
			return true;
		else
			return mRealText.length() < 11;
	}

	/**
	 * In number mode, refuses more zeros while the text is exactly "0".
	 */
	public boolean canAppendZeroRealNumber() {
		if (mTextType != TEXT_TYPE_ONLY_NUMBER)
			return true;
		else
			return !"0".equals(mRealText);
	}

	public OnBillKeyListener getBillKeyListener() {
		return mListener;
	}

	/**
	 * Clamps a stored caret into 0..length; the sentinel reads as the text length.
	 */
	public int getCaret() {
		return isCaretLast() ? mRealText.length() : Math.min(mRealText.length(), Math.max(0, mCaret));
	}

	public TextView getDisplayTextView() {
		return mDisplayTextView;
	}

	/**
	 * Takes the larger of ten scaled padding_5 units and four unscaled padding_10 units.
	 */
	public int getDisplayTextViewHeight() {
		return Math.max(getScaledSize(OZStorage.padding_5) * 10, OZStorage.padding_10 * 4);
	}

	public int getKeyboardHeight() {
		return mHeight;
	}

	public float getKeyboardScale() {
		return mScale;
	}

	public int getKeyboardWidth() {
		return mWidth;
	}

	public int getLayoutType() {
		return mType;
	}

	public String getRealText() {
		return mRealText;
	}

	public int getTextType() {
		return mTextType;
	}

	public boolean isEmpty() {
		return mRealText.isEmpty();
	}

	public boolean isNeedUpdate() {
		return mNeedUpdate;
	}

	/**
	 * update gives each key button both ID_KEY and its KeyBuilderInfo as tag; views lacking either
	 * are ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case ID_KEY:
			if (view.getTag() != null && view.getTag() instanceof KeyBuilderInfo) {
				((KeyBuilderInfo) view.getTag()).getAction().action(this);
			}
			break;
		}
	}

	/**
	 * Deletes the character before the caret and returns false when the text is empty or the caret
	 * is at 0. Going through setRealText renormalizes number text: "1005" with caret 1 gives
	 * "005", then "5", with the caret at 0. It also raises mNeedUpdate.
	 */
	public boolean performBackspace() {
		int caret = getCaret();
		if (!getRealText().isEmpty() && caret > 0) {
			if (!isCaretLast()) {
				setRealText(getRealText().substring(0, caret - 1) + getRealText().substring(caret));
				setCaret(Math.max(caret - 1, 0));
			} else {
				setRealText(getRealText().substring(0, getRealText().length() - 1));
			}
			return true;
		}
		return false;
	}

	public void requestUpdateText() {
		requestUpdateText(getRealText());
	}

	/**
	 * Posts the work to the UI thread and checks the display again there, since a rebuild can
	 * clear it before the runnable runs. A null text shows the real text.
	 */
	void requestUpdateText(String text) {
		if (getDisplayTextView() != null) {
			OZStorage.workUIThread(new Runnable() {

				@Override
				public void run() {
					if (getDisplayTextView() != null) {
						String textToApply = text == null ? String.valueOf(getRealText()) : text;
						if (textToApply != null && mDisplayViewAutoSize) {
							// Tries sizes from 24sp down in 0.5 steps until the measured text fits
							// the keyboard width minus padding_20 and a scaled padding_5; if none
							// fits, 1.5sp is left applied.
							for (float i = 24.0f; i > 1.0f; i -= 0.5f) {
								getDisplayTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
								if (getKeyboardWidth()
										- OZStorage.padding_20
										- getScaledSize(OZStorage.padding_5)
										- (int) (getDisplayTextView().getPaint().measureText(textToApply) + 1.0f) > 0) {
									break;
								}
							}
						}
						getDisplayTextView().setText(textToApply);
					}
				}
			});
		}
	}

	public void setBillKeyListener(OnBillKeyListener listener) {
		mListener = listener;
	}

	/**
	 * Any negative value selects the end-of-text sentinel.
	 */
	public void setCaret(int caret) {
		mCaret = caret < 0 ? CARET_LAST : caret;
	}

	/**
	 * Returns false without calling the listener when already empty. Otherwise shows the
	 * listener's OnReset text, or empty text; it touches neither the caret nor mNeedUpdate.
	 */
	public boolean setEmptyNumber() {
		if (!isEmpty()) {
			mRealText = "";
			requestUpdateText(getBillKeyListener() != null ? getBillKeyListener().OnReset(this) : DEFAULT_TEXT);
			return true;
		} else {
			return false;
		}
	}

	public void setKeyboardHeight(int height) {
		mHeight = Math.max(0, height);
		setNeedUpdate();
	}

	/**
	 * Scales below 0.1 are raised to 0.1, and an unchanged scale does not trigger a rebuild.
	 */
	public void setKeyboardScale(float scale) {
		if (scale != getKeyboardScale()) {
			mScale = Math.max(0.1f, scale);
			setNeedUpdate();
		}
	}

	public void setKeyboardWidth(int width) {
		mWidth = Math.max(0, width);
		setNeedUpdate();
	}

	public void setLayoutType(int type) {
		if (type != getLayoutType()) {
			// Math.abs(type) % 1 is 0 for every int, so only TYPE_BILL_KOR is ever stored.
			mType = Math.abs(type) % 1;
			setNeedUpdate();
		}
	}

	/**
	 * Does not refresh the display itself; callers follow up with requestUpdateText.
	 */
	public void setRealText(String realText) {
		if (realText == null)
			realText = DEFAULT_TEXT;
		if (mTextType != TEXT_TYPE_ONLY_NUMBER)
			mRealText = realText;
		else
			setNumberText(realText);
		if (!mAllowMultiline)
			mRealText = mRealText.replaceAll("\n", "");
		setNeedUpdate();
	}

	/**
	 * Does nothing unless an update is pending and the caller is on the UI thread; otherwise it
	 * replaces the whole view tree.
	 */
	public void updateKeyboard() {
		if (isNeedUpdate() && OZStorage.isUIThread()) {
			{
				resetKeyboardViews();
				getLayerType();
				// only the Korean bill layout exists
				updateKeyboard_Bill_KOR();
				mNeedUpdate = false;
			}
		}
	}

	/**
	 * Each key's behavior: it edits the view's text, then passes new and old text to
	 * OnValueChanged, and the returned string is what gets displayed.
	 */
	static class KeyAction {

		public int action;
		public int value;

		public void action(OZBillKeyboardView view){
			if(view==null)
				return;
			switch(action){
			case KEY_ACTION_FUNCTION:{
				OnBillKeyListener listener = view.getBillKeyListener();
				switch(value){
				case KEY_FUNCTION_OK:{
					if(listener!=null){
						listener.OnOK(view);
					}
				}
				break;
				case KEY_FUNCTION_CANCEL:{
					if(listener!=null){
						listener.OnCancel(view);
					}
				}
				break;
				case KEY_FUNCTION_RESET:{
					view.setEmptyNumber();
				}
				break;
				case KEY_FUNCTION_WON:{
					if(listener!=null){
						listener.OnWon(view);
					}
				}
				break;
				case KEY_FUNCTION_BACKSPACE:{
					// The old text is kept so the listener receives both versions; when nothing
					// was deleted the listener is skipped and the display just redraws the real
					// text.
					String cached_text = view.getRealText();
					String realText = null;
					if(view.performBackspace()){
						if(listener!=null){
							realText = listener.OnValueChanged(view, view.getRealText(), cached_text);
						}
					}
					view.requestUpdateText(realText);
				}
				break;
				}
			}
			break;
			case KEY_ACTION_MULTIPLY:{
				// In number mode, zeros cannot start an empty value.
				if(view.getTextType() == OZBillKeyboardView.TEXT_TYPE_ONLY_NUMBER && view.isEmpty()){
					break;
				}
				String cached_text = view.getRealText();
				// Appends up to value zeros and stops early at the length limit or at a lone "0";
				// "12" with the four-zero key becomes "120000".
				for(int i =0; i < value; i++){
					if(!view.canAppendRealNumber() || !view.canAppendZeroRealNumber())
						break;
					view.appendRealNumber(0);
				}
				String realText = view.getRealText();
				// An unchanged value, such as one already at 11 digits, skips both the listener
				// and the redraw.
				if (!cached_text.equals(realText)){

					if(view.getBillKeyListener()!=null)
						realText = view.getBillKeyListener().OnValueChanged(view, realText, cached_text);
				}else{
					break;
				}
				view.requestUpdateText(realText);
			}break;
			case KEY_ACTION_NUMBER:{
				if(!view.canAppendRealNumber()){
					break;
				}
				String cached_text = view.getRealText();
				// A 0 is refused only while the text is a lone "0", which keeps "00" from forming.
				if(value == 0 && !view.canAppendZeroRealNumber()){
					break;
				}
				view.appendRealNumber(value);
				String realText = view.getRealText();
				if(view.getBillKeyListener()!=null)
					realText = view.getBillKeyListener().OnValueChanged(view, realText, cached_text);		
				view.requestUpdateText(realText);
			}break;
			}
		}
	}

	/**
	 * Lays out keys in a fixed grid: call setSize first, then setInfo per cell, then build.
	 */
	class KeyBuilder {
		
		/**
		 * getDummyId returns (column + 1) * ID_COL + (row + 1); the 99 limits keep row + 1 below
		 * ID_COL, so ids never collide. Row 2, column 3 gives 403.
		 */
		private static final int ID_COL = 100;
		private static final int MAX_COL = 99;
		private static final int MAX_ROW = 99;
		private Context mContext;
		public int mWidth;
		public int mHeight;
		private int mRowCount;
		private int mColCount;

		private KeyBuilderInfo[][] mInfos;

		public KeyBuilder(Context context) {
			mContext = context;
		}

		/**
		 * Adds one empty placeholder per cell, placed by margins; leftover pixels go one each to
		 * the first columns and rows, so 502 pixels over four columns gives 126, 126, 125, 125. At
		 * least two rows are always laid out.
		 */
		private void addDummys(FrameLayout layout) {
			int width = mWidth / mColCount;
			int width_r = mWidth % mColCount;
			int height = mHeight / mRowCount;
			int height_r = mHeight % mRowCount;

			int y = 0;
			for (int i = 0; i < mRowCount || i < 2; i++) {
				int h = height + (i < height_r ? 1 : 0);
				int x = 0;
				for (int j = 0; j < mColCount; j++) {
					int w = width + (j < width_r ? 1 : 0);

					LinearLayout dummy = new LinearLayout(getContext());
					{
						dummy.setId(getDummyId(i, j));
					}
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, Gravity.LEFT | Gravity.TOP);
					{
						lp.leftMargin = x;
						lp.topMargin = y;
					}
					layout.addView(dummy, lp);
					x += w;
				}
				y += h;
			}
		}

		/**
		 * Sizes a key from its head cell's origin to the origin of the cell rowSize and colSize
		 * further on, inset by the gap on every side. With 125-pixel cells, a span of 1 and gap 5,
		 * the key is 115 wide at margin 5. In the last column the clamped tail equals the head, so
		 * the head's width minus the gaps is used instead.
		 */
		private void addKeyView(FrameLayout layout, KeyBuilderInfo key, int i, int j) {
			{
				if (key != null) {
					ViewGroup keyView = key.layout;
					if (keyView != null) {
						View head = layout.findViewById(getDummyId(i, j));
						View tail = layout.findViewById(getDummyId(Math.min(i + key.getProperty().rowSize, mRowCount - 1),
								Math.min(j + key.getProperty().colSize, mColCount - 1)));
						if (head != null && tail != null) {
							FrameLayout.LayoutParams headLp = (android.widget.FrameLayout.LayoutParams) head.getLayoutParams();
							FrameLayout.LayoutParams tailLp = (android.widget.FrameLayout.LayoutParams) tail.getLayoutParams();
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP);
							{
								int gap = getScaledSize(OZStorage.padding_5);
								int gap2 = gap * 2;

								lp.width = tailLp.leftMargin - headLp.leftMargin - gap2;
								lp.height = tailLp.topMargin - headLp.topMargin - gap2;
								lp.leftMargin = headLp.leftMargin + gap;
								lp.topMargin = headLp.topMargin + gap;
								if (lp.width <= 0) {
									lp.width = headLp.width - gap2;
									if (lp.width <= 0)
										lp.width = headLp.width;
								}
								if (lp.height <= 0) {
									lp.height = headLp.height - gap2;
									if (lp.height <= 0)
										lp.height = headLp.height;
								}
							}
							if (key.image != null) {
								LinearLayout.LayoutParams ilp = (LinearLayout.LayoutParams) key.image.getLayoutParams();
								int ixp = (int) (lp.width * 0.2f);
								int iyp = (int) (lp.height * 0.2f);
								// Insets the backspace image by 20% of the key's size on each
								// side.
								ilp.setMargins(ixp, iyp, ixp, iyp);
							}

							layout.addView(keyView, lp);
						}
					}
				}
			}
		}

		private int getDummyId(int x, int y) {
			return (y + 1) * ID_COL + (x + 1);
		}

		public ViewGroup build() {
			FrameLayout layout = new FrameLayout(getContext());
			// Without a successful setSize this returns an empty FrameLayout.
			if (mInfos != null && mColCount > 0 && mRowCount > 0) {
				{
					addDummys(layout);
					for (int i = 0; i < mInfos.length; i++) {
						KeyBuilderInfo[] infoA = mInfos[i];
						if (infoA == null)
							continue;
						for (int j = 0; j < infoA.length; j++) {
							if (infoA[j] != null) {
								{
									// 버튼리소스
									LinearLayout imageLayout = new LinearLayout(getContext());
									{
										infoA[j].btn = new Button(getContext());
										imageLayout.addView(infoA[j].btn, new LinearLayout.LayoutParams(-1, -1));
										infoA[j].btn.setPadding(0, 0, 0, 0);
									}
									// 이미지 리소스
									infoA[j].layout = new FrameLayout(getContext());
									infoA[j].layout.addView(imageLayout, new FrameLayout.LayoutParams(-1, -1));
									if (infoA[j].getProperty().top_background_path != null) {
										LinearLayout textLayout = new LinearLayout(getContext());
										infoA[j].layout.addView(textLayout, new FrameLayout.LayoutParams(-1, -1));
										{
											infoA[j].image = new ImageView(getContext());
											textLayout.addView(infoA[j].image, new LinearLayout.LayoutParams(-1, -1));
										}
									}
								}

								{
									infoA[j].update(OZBillKeyboardView.this);
								}

								addKeyView(layout, infoA[j], i, j);
								{
									TextView key = (TextView) infoA[j].btn;
									{
										// Shrinks the label from its configured size in 0.5 steps
										// until the text plus padding_20 fits within colSize
										// columns of the keyboard width.
										for (float k = infoA[j].getProperty().textSize; k > 1; k -= 0.5f) {
											key.setTextSize(TypedValue.COMPLEX_UNIT_SP, k);
											int col_width = (getKeyboardWidth() / mColCount);
											if (col_width * infoA[j].getProperty().colSize
													- (int) (key.getPaint().measureText(key.getText().toString()) + OZStorage.padding_20) > 0) {
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
			return layout;
		}

		public Context getContext() {
			return mContext;
		}

		public void setInfo(KeyBuilderInfo info, int i, int j) {
			// Silently ignores cells outside the grid and calls made before setSize.
			if (mInfos != null && mRowCount > i && mColCount > j && i >= 0 && j >= 0) {
				mInfos[i][j] = info;
			}
		}

		/**
		 * Invalid dimensions keep the previous size; a valid grid size reallocates the cells,
		 * discarding any info set earlier.
		 */
		public void setSize(int width, int height, int row, int col) {
			if (width > 0 && height > 0) {
				mWidth = width;
				mHeight = height;
			}
			if (row > 0 && col > 0 && row <= MAX_ROW && col <= MAX_COL) {
				mRowCount = row;
				mColCount = col;

				mInfos = new KeyBuilderInfo[mRowCount][mColCount];
			}
		}

	}

	static class KeyBuilderInfo {
		private KeyAction action;
		private KeyBuilderProperty property;

		public View btn;
		public ViewGroup layout;
		public ImageView image;

		public KeyBuilderInfo() {
			action = new KeyAction();
			
			property = new KeyBuilderProperty();
		}

		public KeyAction getAction() {
			return action;
		}

		public KeyBuilderProperty getProperty() {
			return property;
		}

		/**
		 * Binds the button to the view's click handler, labels it with its text or else its
		 * numeric value, and loads the optional image from the app's assets. A failed load is
		 * printed and leaves the image empty.
		 */
		public void update(OZBillKeyboardView view) {
			{
				if (btn != null) {
					{
						btn.setOnClickListener(view);
						btn.setId(ID_KEY);
						btn.setBackgroundDrawable(getProperty().background);
						btn.setTag(this);
					}

					if (action != null){
						if(btn instanceof TextView){
							String text = null;
							{
								if (getProperty().text != null)
									text = getProperty().text;
								else
									text = String.valueOf(action.value);
							}
							TextView view1 = (TextView) btn;
							{
								view1.setText(text);
								view1.setSingleLine();
								view1.setGravity(Gravity.CENTER);
								view1.setTextColor(getProperty().textColor);
								view1.setTextSize(TypedValue.COMPLEX_UNIT_SP, getProperty().textSize);
							}
						}
					}
					if(getProperty().invisible){
						btn.setVisibility(View.INVISIBLE);
					}
					if(getProperty().disable){
						btn.setEnabled(false);
					}
				}
			}
			{
				if (image != null) {
					try {
						image.setImageDrawable(new BitmapDrawable(view.getContext().getAssets().open(getProperty().top_background_path)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

}
