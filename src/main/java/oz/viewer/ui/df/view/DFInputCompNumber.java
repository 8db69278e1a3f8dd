/*
 * Builds a numeric stepper input: a check view, minus button, text field, plus button and clear
 * button in one row, with a confirm button below. setProperty reads the bounds, step and empty
 * policy from DFNumberInterface once in create, before the text field and number format that
 * depend on them are built. Typing is clamped live by a TextWatcher, and adjustText normalizes the
 * field text and commits it with setValue whenever callOnValueChanged runs or a step button is
 * pressed. plusMinusAction then steps the committed value by the increment and clamps it with
 * checkMaxMinValue, which also enables or disables the buttons. It writes the result back
 * formatted by _numberFormat.
 */
package oz.viewer.ui.df.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import oz.viewer.ui.df.DFUtils;
import oz.viewer.ui.dlg.OZUtilView;

public class DFInputCompNumber extends DFInputCompView {
    /**
     * Sizes in dp, converted to pixels with DFUtils.toDP where they are used.
     */
    private static final int DP_IMAGE_SIZE = 18;
    private static final int DP_SPACE_16 = 16;
    private static final int DP_TEXTVIEW_SIZE = 220;
    private static final int DP_BTN_SIZE = 50;
    private static final int DP_TEXTBOX_MARGIN = 10;

    public DFInputCompNumber(Context context, DFNumberInterface itrface) {
        super(context, itrface);
    }

    private DFNumberInterface getInterface() {
        return (DFNumberInterface) getDFInterface();
    }

    /**
     * Built by setNumberFormat in create and used by plusMinusAction, so stepping needs create to
     * have run.
     */
    private DecimalFormat _numberFormat;
    private DFCheckView checkView;

    /**
     * Falls back to the minimum when the value is not an optional minus sign followed by digits and
     * dots, unless it is empty and empty is allowed.
     */
    private String getValidValue() {
        // The fallback is the minimum, written as an integer when the step is whole: a minimum of
        // 0 gives "0", or "0.0" when isInt is false.
        String retutn = isInt ? Integer.toString((int) getInterface().getMinValue()) : Double.toString(getInterface().getMinValue());
        String value = getValue().toString();
        // For example "-3.5" and "12" pass, while "+2", "1e5" and an empty value that is not
        // allowed all give the fallback.
        return value.matches("-?[0-9.]+") || (getInterface().isAllowEmpty() && value.isEmpty()) ? value : retutn;
    }

    /**
     * The step from getIncrement, added or subtracted by plusMinusAction.
     */
    private double mUpDownValue;
    double mMinValue;
    double mMaxValue;
    boolean mIsAllowEmpty;
    /**
     * Working text shared by setEditText, plusMinusAction, the TextWatcher and setNumberFormat.
     */
    String mText;
    /**
     * True when the increment has no tenths digit, which selects integer text for fallbacks and
     * clamped values.
     */
    boolean isInt;
    Button resetButton;

    EditText editText;

    DFSelectItemView minusButton;
    DFSelectItemView plusButton;

    private double checkMaxMinValue(double plusMinusValue) {
        // Reaching or passing a bound clamps to it and disables the button that would move further
        // that way, while staying inside re-enables it; with min 0 and max 10, a value of 10
        // disables plus and 4 enables both.
        if (mMaxValue <= plusMinusValue) {
            plusMinusValue = mMaxValue;
            if (plusButton != null) plusButton.setEnabled(false);
        } else if (plusButton != null) plusButton.setEnabled(true);

        if (mMinValue >= plusMinusValue) {
            plusMinusValue = mMinValue;
            if (minusButton != null) minusButton.setEnabled(false);
        } else if (minusButton != null) minusButton.setEnabled(true);

        return plusMinusValue;
    }

    final void plusMinusAction(boolean isPlus) {
        // The field text is committed first, so the step starts from what is on screen.
        adjustText();

        mText = getValidValue();

        // An empty value that is allowed starts from the minimum, so with min 0 and step 1 the
        // first plus gives 1 and the first minus stays at 0.
        if (mIsAllowEmpty && "".equals(mText))
            mText = mMinValue + "";
        else if (mText.isEmpty() && getValue() != null)
            mText = getValidValue();
        // The text comes from getValidValue and so holds only an optional minus sign, digits and
        // dots; a lone "." or
        // "1.2.3" would still throw here.
        double pvalue = Double.parseDouble(mText);

        // The start is clamped before stepping and the result after it: with min 0, max 10 and
        // step 3, a text of 12 becomes 10, plus then gives 13, which is clamped back to 10 with
        // plus disabled, and minus gives 7.
        if (mMaxValue < pvalue) {
            pvalue = mMaxValue;
        } else if (mMinValue > pvalue) {
            pvalue = mMinValue;
        }

        pvalue = checkMaxMinValue(pvalue + (isPlus ? mUpDownValue : -mUpDownValue));

        // Formatted with a US decimal point and at most the fraction digits chosen in
        // setNumberFormat, so 7.0 shows as "7".
        mText = _numberFormat.format(pvalue);
        editText.setText(mText);
        // The cursor moves to the end of the new text.
        editText.setSelection(editText.getText().length());
    }

    final void resetBtnClicked(View v) {
        // Clearing also re-enables minus and turns off reset's clickability until the TextWatcher
        // sees new text.
        editText.setText("");
        minusButton.setEnabled(true);
        v.setClickable(false);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are told apart by identity, since all three share this one listener.
            if (v == minusButton) {
                plusMinusAction(false);
            } else if (v == plusButton) {
                plusMinusAction(true);
            } else if (v == resetButton) {
                resetBtnClicked(v);
            }
        }
    };

    private void adjustText() {
        String value = editText.getText().toString();
        // A lone ".", "-" or "-.", or an empty field when empty is not allowed, falls back to the
        // stored value.
        if ((mIsAllowEmpty == false && value.isEmpty()) || value.equals(".") || value.equals("-") || value.equals("-.")) {
            if (getValue() != null)
                value = getValue().toString();
            else
                value = "";
        }

        // An empty result is committed as is, since parsing it would throw.
        if (value.isEmpty()) {
            setValue(value);
            return;
        }

        // Above the maximum the maximum is committed, as "10" for a whole 10.0 and as "7.5" for
        // 7.5; below the minimum the same rule applies to the minimum.
        if (Double.parseDouble(value) > this.mMaxValue) {
            if (this.mMaxValue % 1 > 0) value = Double.toString(this.mMaxValue);
            else value = Integer.toString((int) this.mMaxValue);
        } else if (Double.parseDouble(value) < mMinValue) {
            // Fractional minimums keep their decimals; whole minimums are written as integers.
            if (mMinValue % 1 != 0) value = Double.toString(mMinValue);
            else value = Integer.toString((int) mMinValue);
        } else if ((Double.parseDouble(value) % 1 > 0) || (Double.parseDouble(value) % 1 < 0)) {
            // Values with a fraction keep it but are tidied: "-003.50" loses its sign, then its
            // leading "00", giving "3.50", gets the sign back and drops trailing zeros to end as
            // "-3.5", while "00.5" becomes ".5" and then "0.5". A single leading zero is kept, and
            // trailing-zero removal never reaches the point because the fraction is not zero.
            String fValue = value + "";
            fValue = fValue.replaceAll("-", "");
            fValue = fValue.replaceAll("^0{2,}", "");
            if (fValue.startsWith("."))
                fValue = "0" + fValue;
            if (value.startsWith("-"))
                fValue = "-" + fValue;
            if (fValue.endsWith("0")) {
                fValue = fValue.substring(0, fValue.length() - 1);
                while (fValue.endsWith("0")) {
                    fValue = fValue.substring(0, fValue.length() - 1);
                }
            }
            setValue(fValue);
            return;
        } else {
            // Whole values are rewritten without a fraction or leading zeros, so "7.0" and "007"
            // both commit "7".
            value = Integer.toString((int) Double.parseDouble(value));
        }
        setValue(value);
    }

    private void setEditText() {
        editText = new EditText(getContext());
        String text;
        // When empty is not allowed, an empty text is shown as "0" instead.
        if (mIsAllowEmpty || !"".equals(mText)) {
            text = mText;
        } else {
            text = "0";
        }

        editText.setText(text);
        editText.setGravity(Gravity.CENTER);
        editText.setFocusableInTouchMode(true);
        // Turning focusable off also clears focusability in touch mode, so the field stays
        // unfocused until the touch listener below re-enables it.
        editText.setFocusable(false);
        editText.setTextColor(Color.WHITE);
        // Digits, a decimal point and a sign are allowed, which is why a lone "-", "." or "-."
        // appears as in-progress text in the other checks.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Reset is visible only when empty is allowed; replacing the whole text with
                // nothing makes it unclickable, and any other edit makes it clickable again.
                if (mIsAllowEmpty == true) {
                    if ((start == 0 && count == s.length()) && after == 0) resetButton.setClickable(false);
                    else if (resetButton.isClickable() == false) resetButton.setClickable(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) return;
                // a lone sign or decimal point is still being typed and is not a number yet
                if (s.toString().matches("-?\\.?")) return;

                // Typed values above the maximum, or negative values below the minimum, are
                // replaced at once; smaller positive values may still grow and are clamped when
                // committed. setText fires this watcher again, but the clamped text is inside the
                // range, so it stops.
                if (Double.parseDouble(s.toString()) > mMaxValue) {
                    // With max 10 and an integer step, typing 25 shows "10"; with a fractional
                    // step it shows "10.0".
                    mText = !isInt ? Double.toString(mMaxValue) : Integer.toString((int) mMaxValue);
                    editText.setText(mText);
                } else if (Double.parseDouble(s.toString()) < mMinValue && s.toString().startsWith("-")) {
                    mText = !isInt ? Double.toString(mMinValue) : Integer.toString((int) mMinValue);
                    editText.setText(mText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusableInTouchMode(true);
                // The first touch restores focusability and takes focus; returning false lets the
                // field still handle the touch normally.
                v.requestFocus();
                return false;
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the soft keyboard, and returning false leaves the action's default
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    private void setNumberFormat() {
        // Counts the digits after the point in the text, increment, maximum and minimum, and the
        // largest count becomes the number of optional decimals; with text "5", step 0.25, max
        // 10.0 and min 0.0 the counts are 0, 2, 1 and 1, giving "0.##".
        String str = mText;
        int counts[] = new int[4];
        String[] strs = OZUtilView.split(str, ".");
        if (strs.length > 1) counts[0] = strs[1].length();

        String[] incrementStrs = OZUtilView.split(Double.toString(mUpDownValue), ".");
        if (incrementStrs.length > 1) counts[1] = incrementStrs[1].length();

        strs = OZUtilView.split(Double.toString(mMaxValue), ".");
        if (incrementStrs.length > 1) counts[2] = strs[1].length();

        strs = OZUtilView.split(Double.toString(mMinValue), ".");
        if (incrementStrs.length > 1) counts[3] = strs[1].length();

        // After sorting, counts[3] holds the largest count.
        Arrays.sort(counts);

        int maxCount = counts[3];
        StringBuffer buf = new StringBuffer();
        buf.append("0.");
        for (int i = 0; i < maxCount; i++) {
            buf.append("#");
        }
        // US symbols keep "." as the decimal separator whatever the device locale, so formatted
        // text still parses with Double.parseDouble.
        _numberFormat = new DecimalFormat(buf.toString(), DecimalFormatSymbols.getInstance(Locale.US));
    }

    private void setProperty() {
        // isInt is set first because getValidValue reads it; an increment of 1 or 10 gives true,
        // and 0.5 or 0.05 gives false.
        isInt = ((getInterface().getIncrement() * 10) % 10) == 0;
        mText = getValidValue();

        mUpDownValue = getInterface().getIncrement();
        mMinValue = getInterface().getMinValue();
        mMaxValue = getInterface().getMaxValue();

        mIsAllowEmpty = getInterface().isAllowEmpty();
    }

    private void setResetButton(ViewGroup parent) {
        resetButton = new DFClearButton.Builder(parent)
                .setOnClickListener(onClickListener)
                .setSizeDP(DP_CLEAR_BTN_S)
                .setLayoutMarginLeftDP(DP_SPACE_16)
                .create();
        // INVISIBLE keeps the button's space, so the row lays out the same whether or not empty is
        // allowed.
        resetButton.setVisibility(mIsAllowEmpty ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void callOnValueChanged() {
        // The field text is committed before listeners hear of the change; before create there is
        // no field to read.
        if (editText != null)
            adjustText();

        super.callOnValueChanged();
    }

    @Override
    protected void create(int sizeWidth, int sizeHeight) {
        // Properties come first, since the text field, reset button and number format all read
        // them.
        setProperty();

        LinearLayout frameLayout = new LinearLayout(getContext());
        frameLayout.setOrientation(LinearLayout.VERTICAL);

        // LAYOUTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        // IMAGE SIZEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE
        int btnImageSizeDP = DFUtils.toDP(getContext(), DP_IMAGE_SIZE);

        // LEFT BUTTNONNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN
        Drawable drawableMinus = DFUtils.getImageDrawable(getContext(), 21);
        minusButton = new DFSelectItemView(getContext(), drawableMinus);
        minusButton.setImageViewSize(btnImageSizeDP, ViewGroup.LayoutParams.WRAP_CONTENT);
        minusButton.setInnerLayoutGravity(Gravity.CENTER);
        minusButton.setOnClickListener(onClickListener);
        minusButton.setOnTouchListener(DFOnTouchListener);
        minusButton.setOnlyUseImageButton(false);

        // RIGHT BUTTNONNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN
        Drawable drawablePlus = DFUtils.getImageDrawable(getContext(), 22);
        plusButton = new DFSelectItemView(getContext(), drawablePlus);
        plusButton.setImageViewSize(btnImageSizeDP);
        plusButton.setInnerLayoutGravity(Gravity.CENTER);
        plusButton.setOnClickListener(onClickListener);
        plusButton.setOnTouchListener(DFOnTouchListener);
        plusButton.setOnlyUseImageButton(false);

        setEditText();
        // The reset button must exist before any edit, because the text field's watcher uses it.
        setResetButton(layout);

        // The format depends on mText, the increment and the bounds set by setProperty.
        setNumberFormat();

        int btnSizeDP = DFUtils.toDP(getContext(), DP_BTN_SIZE);
        int txtMarginDP = DFUtils.toDP(getContext(), DP_TEXTBOX_MARGIN);
        LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editParam.setMargins(txtMarginDP, 0, txtMarginDP, 0);

        this.checkView = new DFCheckView(getContext());

        // Row order is check view, minus, field, plus, reset, and the field gets 10 dp margins on
        // each side.
        layout.addView(this.checkView);
        layout.addView(minusButton, new LinearLayout.LayoutParams(btnSizeDP, btnSizeDP));
        layout.addView(editText, editParam);
        layout.addView(plusButton, new LinearLayout.LayoutParams(btnSizeDP, btnSizeDP));
        layout.addView(resetButton);
        // LAYOUTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT

        frameLayout.addView(layout);
        // The confirm button sits below the row in the vertical layout.
        frameLayout.addView(createConfirmBtn(frameLayout));
        addView(frameLayout);
    }

    @Override
    protected void disposeInternal(boolean disposeState) {
        super.disposeInternal(disposeState);
        // Any open soft keyboard for the field is closed on dispose.
        DFUtils.tryCloseEditTextKeyboard(editText);
    }

    @Override
    protected void updateInternal(boolean animate) {
        if (getValue() != null) {
            // Only a stored value redraws; animate plays the check view, and setting the text runs
            // the TextWatcher clamping.
            if (animate) checkView.requestPlay();
            editText.setText(getValidValue());
        }
    }

    @Override
    protected void updateSizeChanged(int sizeWidth, int sizeHeight) {
        int marginDP = DFUtils.toDP(getContext(), 20);

        // Measuring with 0, an unspecified size, gives each view its natural width.
        editText.measure(0, 0);
        minusButton.measure(0, 0);
        plusButton.measure(0, 0);
        resetButton.measure(0, 0);

        int minusX = minusButton.getMeasuredWidth();
        int plusX = plusButton.getMeasuredWidth();
        int buttonX = resetButton.getMeasuredWidth();

        // The field gets what the dialog width leaves after 20 dp margins on both sides and the
        // three buttons: a 1000 px dialog with 40 px margins and buttons of 150, 150 and 100 px
        // leaves 520 px.
        int txtX = getInterface().getManager().getDialogWidth() - (marginDP * 2) - (minusX + plusX + buttonX);
        DFUtils.pxToDp(getContext(), txtX);

        LinearLayout.LayoutParams editParam = (LinearLayout.LayoutParams) editText.getLayoutParams();
        int maxSize = 300;
        // The width is converted from px to dp, capped at 300, and converted back to px for the
        // layout.
        int txtMaxSizeDP = DFUtils.pxToDp(getContext(), txtX);
        if (txtMaxSizeDP > maxSize)
            txtMaxSizeDP = maxSize;

        editParam.width = DFUtils.toDP(getContext(), txtMaxSizeDP);
        editText.setLayoutParams(editParam);
    }

    /**
     * Supplies the bounds, step and empty policy that setProperty reads once when the component is
     * created.
     */
    public interface DFNumberInterface extends DFInputCompInterface {
        double getMinValue();
        double getMaxValue();
        double getIncrement();
        String getNumerText();
        boolean isAllowEmpty();
    }
}
