/*
 * Builds a single- or multi-line text input with a white outline, an overlaid clear button, a
 * check indicator and a confirm button, and keeps the edit text and the component value in step.
 * Typing reaches afterTextChanged, which can reformat the text through the interface and stores it
 * with setValue(value, true). The mTextWatcher flag makes it ignore the edit events caused by its
 * own setText. Values pushed in from outside are drawn by updateInternal through editTextUpdate.
 * onTextChanged rebuilds the input filters on every change, adding a length limit and, for numeric
 * keyboards, a DotMoveFilter.
 */
package oz.viewer.ui.df.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import oz.viewer.ui.df.DFUtils;

public class DFInputCompTextBox extends DFInputCompView implements TextWatcher, View.OnClickListener {
    /**
     * Used as dp for the outline stroke but as raw pixels for the cursor width.
     */
    private static final int DP_RECT_WIDTH = 2;

    private int m_maxLength;
    private int mReturnType;
    /**
     * Caret position for the next editTextUpdate, where -1 means the end of the text; this class
     * only ever assigns -1.
     */
    private int mCursor;
    /**
     * True while afterTextChanged runs, so the nested change event raised by its own setText is
     * skipped.
     */
    private boolean mTextWatcher;
    private boolean mIsMultiline;
    private Button mResetButton;
    private EditText mEditText;

    /**
     * Built on the first numeric-keyboard filter pass and reused by every later setFilters call.
     */
    private InputFilter dot_move_filter = null;
    DFCheckView checkView;

    public DFInputCompTextBox(Context context, DFTextBoxInterface i) {
        super(context, i);
        setFocusable(true);
        mTextWatcher = false;
        mCursor = -1;

    }

    private void editTextUpdate(boolean updateCaret) {
        // Does nothing before create has built the edit text. With updateCaret false it also
        // yields while afterTextChanged runs, so that method's own editTextUpdate(false) call has
        // no effect.
        if (mEditText == null || !updateCaret && mTextWatcher) {
            return;
        }
        mEditText.setText(getValue() != null ? getValue().toString() : "");
        // For example, text "abc" with mCursor at -1 puts the caret at 3.
        mEditText.setSelection(mCursor >= 0 ? mCursor : mEditText.getText().length());
    }

    final DFTextBoxInterface getInterface() {
        return (DFTextBoxInterface) getDFInterface();
    }

    private int getReturnKeyType() {
        // Multiline boxes ignore the configured return type; IME_ACTION_UNSPECIFIED falls to the
        // default branch of updateReturnKeyType and yields DONE.
        if (mIsMultiline)
            return EditorInfo.IME_ACTION_UNSPECIFIED;
        return mReturnType;
    }

    private boolean hasFilter() {
        // True when a positive maximum length is set or a numeric keyboard is used; otherwise
        // setFilters leaves the existing filters untouched.
        return m_maxLength > 0 || isNumericKeyboard();
    }

    // 커서 색상 바꾸기
    public static void setCursorDrawableColor(EditText editText, int color) {
        // From Android Q on, the public setTextCursorDrawable is looked up by reflection and given
        // a solid rectangle DP_RECT_WIDTH pixels wide in the requested colour. Any failure is
        // printed and the default cursor stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // SDK 29 이상에서는 바꾼 방법
            android.graphics.drawable.ShapeDrawable cursorDrawable = new android.graphics.drawable.ShapeDrawable(new android.graphics.drawable.shapes.RectShape());
            cursorDrawable.setIntrinsicWidth(DP_RECT_WIDTH);
            cursorDrawable.getPaint().setColor(color);
            try {
                Method setCursorDrawable = editText.getClass().getMethod("setTextCursorDrawable",android.graphics.drawable.Drawable.class);
                setCursorDrawable.invoke(editText,cursorDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {
                // Below Q, the cursor resource id and the Editor object are read from TextView's
                // private fields. Freshly loaded copies of that drawable are tinted with SRC_IN
                // and written back into the Editor.
                Field fCursorDrawableRes =  TextView.class.getDeclaredField("mCursorDrawableRes");
                fCursorDrawableRes.setAccessible(true);
                int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
                Field fEditor = TextView.class.getDeclaredField("mEditor");
                fEditor.setAccessible(true);
                Object editor = fEditor.get(editText);
                Class<?> clazz = editor.getClass();
                Field fCursorDrawable;
                Resources res = editText.getContext().getResources();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // P 가 28
                    fCursorDrawable = clazz.getDeclaredField("mDrawableForCursor");
                    fCursorDrawable.setAccessible(true);
                    android.graphics.drawable.Drawable drawable = res.getDrawable(mCursorDrawableRes);
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    fCursorDrawable.set(editor, drawable);
                } else { // 28 미만
                    // Before P the Editor field holds a two-element drawable array, and each slot
                    // gets its own tinted copy.
                    fCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
                    fCursorDrawable.setAccessible(true);
                    android.graphics.drawable.Drawable[] drawables = new android.graphics.drawable.Drawable[2];
                    drawables[0] = res.getDrawable(mCursorDrawableRes);
                    drawables[1] = res.getDrawable(mCursorDrawableRes);
                    drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    fCursorDrawable.set(editor, drawables);
                }
            } catch (Throwable thr) {
                // Any reflection or resource failure, including a missing field, is printed and
                // otherwise ignored.
                thr.printStackTrace();
            }
        }
    }
    private void updateReturnKeyType() {
        int FIX_BACK_BUTTON_GONE;
        int imeOptions;
        // The flag value depends on whether the SDK level is above 10, and it is ORed into
        // whichever action is chosen below.
        if (Build.VERSION.SDK_INT > 10) {
            FIX_BACK_BUTTON_GONE = 33554432;
        } else {
            FIX_BACK_BUTTON_GONE = 268435456;
        }
        // Interface codes 2, 4, 5 and 6 map to GO, NEXT, SEARCH and SEND. Zero, multiline boxes
        // and any other code get DONE.
        switch (getReturnKeyType()) {
            case 2:
                imeOptions = EditorInfo.IME_ACTION_GO;
                break;
            case 4:
                imeOptions = EditorInfo.IME_ACTION_NEXT;
                break;
            case 5:
                imeOptions = EditorInfo.IME_ACTION_SEARCH;
                break;
            case 6:
                imeOptions = EditorInfo.IME_ACTION_SEND;
                break;
            default:
                imeOptions = EditorInfo.IME_ACTION_DONE;
                break;
        }
        mEditText.setImeOptions(FIX_BACK_BUTTON_GONE | imeOptions);
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        if (!mTextWatcher) {
            mTextWatcher = true;
            String cString = editable.toString();

            if (getInterface().hasTextFilter()) {
                // The formatter gets the raw text and the current caret. An empty result counts as
                // no formatting, and the raw text is kept. The flag makes the nested
                // afterTextChanged from setText a no-op, and the caret is then taken from the
                // interface.
                cString = getInterface().getFilteringText(editable.toString(), mEditText.getSelectionStart());
                if (cString.isEmpty()) {
                    cString = editable.toString();
                }
                mEditText.setText(cString);
                mEditText.setSelection(getInterface().getCaret());
            }
            // Stored with the change flag set, so updateInternal and callOnValueChanged treat it
            // as a user edit; text equal to the current value is skipped by equalValue.
            setValue(cString, true);
            editTextUpdate(false);
            mTextWatcher = false;
        }
        // Runs for nested calls as well, so the clear button is visible only while the box holds
        // text.
        if (editable.toString().equals("")) {
            mResetButton.setVisibility(View.INVISIBLE);
        } else {
            mResetButton.setVisibility(View.VISIBLE);
        }
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    protected void create(int offset_width, int offset_height) {
        LinearLayout layout = new LinearLayout(getContext());

        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout editLayout = new LinearLayout(getContext());
        editLayout.setOrientation(LinearLayout.HORIZONTAL);
        editLayout.setGravity(Gravity.CENTER_VERTICAL);

        // layout2 is needed for clearbutton
        FrameLayout layout2 = new FrameLayout(getContext());
        mEditText = new EditText(getContext());

        mEditText.setTextColor(0xFFFFFFFF);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(DFUtils.toDP(getContext(), DP_RECT_WIDTH), Color.WHITE);
        drawable.setColor(Color.TRANSPARENT);

        mEditText.setBackground(drawable);

        setCursorDrawableColor(mEditText, Color.WHITE);

        mEditText.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        mEditText.setMinimumHeight(100);
        mIsMultiline = getInterface().getMultiLine();

        // Multiline boxes show at most three lines. They keep the default input type unless
        // keyboard type 4 or 2 overrides it below.
        if (mIsMultiline) {
            mEditText.setMaxLines(3);
        }
        mReturnType = getInterface().getReturnKeyType() != 0 ? getInterface().getReturnKeyType() : 0;
        updateReturnKeyType();
        m_maxLength = getInterface().getMaxLength();

        // Keyboard type 4 uses raw input type 33 and type 2 uses 12418; other single-line boxes
        // use 1.
        if (getInterface().getKeyBoardType() == 4) {
            mEditText.setInputType(33);
        } else if (getInterface().getKeyBoardType() == 2) {
            mEditText.setInputType(12418);
        } else if (!mIsMultiline) {
            mEditText.setInputType(1);
        }

        mEditText.addTextChangedListener(this);

        mEditText.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        // A right padding of 32dp keeps text clear of the reset button laid over the right edge;
        // top and bottom padding are doubled.
        int pl = mEditText.getPaddingLeft();
        int pt = mEditText.getPaddingTop();
        int pr = DFUtils.toDP(getContext(), 32);
        int pb = mEditText.getPaddingBottom();
        mEditText.setPadding(pl , pt * 2, pr, pb * 2);

        mEditText.setOnFocusChangeListener(new DFTextBoxFocusListener(this));

        // The clear button sits on top of the edit text in the same FrameLayout, vertically
        // centred at the right edge.
        DFClearButtonBuilder clearBtnBuilder = new DFClearButtonBuilder(layout2);
        mResetButton = clearBtnBuilder
                .setOnClickListener(this).setSizeDP(DP_CLEAR_BTN_S)
                .setLayoutMarginRightDP(DP_CLEAR_BTN_MARGIN).setLayoutGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL).create();
        mResetButton.setVisibility(View.VISIBLE);

        // The check view sits left of the text field and is asked to play by updateInternal when
        // results arrive.
        checkView = new DFCheckView(getContext());
        editLayout.addView(checkView);

        layout2.addView(mEditText);
        layout2.addView(mResetButton);
        layout2.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));

        editLayout.addView(layout2);
        layout.addView(editLayout);
        layout.addView(createConfirmBtn(layout));
        addView(layout);
    }

    @Override
    protected void disposeInternal(boolean fromUser) {
        super.disposeInternal(fromUser);
        // After the base disposal, the soft keyboard is closed and the field drops focus.
        DFUtils.tryCloseEditTextKeyboard(mEditText);
        mEditText.clearFocus();
    }

    @Override
    protected boolean equalValue(Object value) {
        // Adds equals to the base identity check. A new String "abc" therefore matches a stored
        // "abc", and setValue(value, true) leaves the change flag alone.
        boolean r = super.equalValue(value);

        if (!r && value != null) {
            r = value.equals(getValue());
        }
        return r;
    }

    @Override
    protected void updateSizeChanged(int width, int height) {
    }

    @Override
    protected void updateInternal(boolean onResults) {
        if (isValueChanged()) {
            // With onResults true, the redraw is forced even while afterTextChanged runs, and the
            // check view is asked to play. The caret then resets to the end and the flag is
            // cleared, so the same value is not redrawn.
            if (onResults) checkView.requestPlay();
            editTextUpdate(onResults);
            mCursor = -1;
            clearValueChanged();
        }
    }

    boolean isNormalType() {
        return getInterface().getTextInputMode() == 1;
    }

    boolean isNumericKeyboard() {
        // Numeric means text input mode 1 together with keyboard type 2.
        return isNormalType() && getInterface().getKeyBoardType() == 2;
    }

    @Override
    public void onClick(View v) {
        if (v == mResetButton) {
            // Clearing fires afterTextChanged, which stores the empty value and hides this button.
            mEditText.setText("");
        }
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Filters are rebuilt on every text change so the length limit can follow the current
        // text.
        setFilters(mEditText);
    }

    ///////////////////////////////////////////////////////////////
    /// EditText 의 InputFilter 추가
    ///////////////////////////////////////////////////////////////
    public void setFilters(EditText editText) {
        if (hasFilter()) {
            ArrayList<InputFilter> list = new ArrayList<>();
            if (m_maxLength > 0) {
                // If the text is already longer than the limit, for example 12 characters against
                // a limit of 10, the limit is raised to 12, the current length.
                if (editText.length() <= m_maxLength) {
                    list.add(new InputFilter.LengthFilter(m_maxLength));
                } else {
                    list.add(new InputFilter.LengthFilter(editText.length()));
                }
            }
            if (isNumericKeyboard()) {
                if (dot_move_filter == null) {
                    dot_move_filter = new DotMoveFilter(this, editText);
                }
                list.add(dot_move_filter);
            }
            if (list != null) {
                InputFilter[] inputFilterArr = new InputFilter[list.size()];
                list.toArray(inputFilterArr);
                editText.setFilters(inputFilterArr);
            }
        }
    }
}
