/*
 * Shows a No/Yes pair of buttons with labels chosen from the interface's locale, and stores the
 * choice as a string built from the interface's check and uncheck values. A click sets that value,
 * calls update(false) and then callOnConfirm, so picking an answer also confirms it.
 * updateInternal reads the stored string back through parseParamValue to decide which button is
 * selected. updateSizeChanged gives both buttons the width of the wider one.
 */
package oz.viewer.ui.df.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import oz.viewer.ui.df.DFUtils;

public class DFInputCompCheckBox extends DFInputCompView implements View.OnClickListener {

    private DFSelectItemView mYesBtn;
    private DFSelectItemView mNoBtn;

    public DFInputCompCheckBox(Context context, DFCheckBoxInterface inf) {

        super(context, inf);
    }

    private DFCheckBoxInterface getInterface() {
        return (DFCheckBoxInterface)getDFInterface();
    }

    /**
     * Uses substring tests on the locale string: "us"/"US" gives English, "ko"/"KR" gives Korean,
     * and anything else gives the single letter. For example, "en_US" gives "YES", "ko_KR" gives
     * "예" and "fr_FR" gives "Y".
     */
    private String getYesText() {

        String locale = getInterface().getLocale();

        String text = "Y";
        if(locale.contains("us") || locale.contains("US")) {
            text = "YES";
        }
        else if(locale.contains("ko") || locale.contains("KR")) {
            text = "예";
        }

        return text;
    }

    /**
     * Tests "us"/"US" first and then "kr"/"KR". For example, "ko_KR" gives "아니오" and "fr_FR" gives
     * "N".
     */
    private String getNoText() {
        String locale = getInterface().getLocale();

        String text = "N";
        if(locale.contains("us") || locale.contains("US")) {
            text = "NO";
        }
        else if(locale.contains("kr") || locale.contains("KR")) {
            text = "아니오";
        }

        return text;
    }

    @Override
    protected void create(int widthMax, int heightMax) {

        LinearLayout innerLayout = new LinearLayout(getContext());
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        innerLayout.setGravity(Gravity.CENTER_VERTICAL);

        mNoBtn = new DFSelectItemView(getContext());
        mNoBtn.setText(getNoText());
        mNoBtn.setOnClickListener(this);
        mNoBtn.setInnerLayoutGravity(Gravity.CENTER);
        mNoBtn.setOnTouchListener(DFOnTouchListener);

        mYesBtn = new DFSelectItemView(getContext());
        mYesBtn.setText(getYesText());
        mYesBtn.setOnClickListener(this);
        mYesBtn.setInnerLayoutGravity(Gravity.CENTER);
        mYesBtn.setOnTouchListener(DFOnTouchListener);

        // Both buttons share these params, so each gets a 20dp left margin, including the first
        // one.
        int btnMarginDP = DFUtils.toDP(getContext(), 20);
        LinearLayout.LayoutParams btnLayoutParams
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLayoutParams.setMargins(btnMarginDP, 0, 0, 0);

        // No is added first, so it sits to the left of Yes.
        innerLayout.addView(mNoBtn, btnLayoutParams);
        innerLayout.addView(mYesBtn, btnLayoutParams);

        addView(innerLayout);
    }

    /**
     * Only the literal markers "::true" and "::false" (in any case) get the TOC string as a
     * prefix; other values are stored as they are. For example, with TOC "A", "::TRUE" becomes
     * "A::TRUE" while "Y" stays "Y".
     */
    private String makeParamValue(boolean yes) {

        DFCheckBoxInterface inf = getInterface();
        String checkValue = inf.getCheckValue();
        String unCheckValue = getInterface().getUnCheckValue();
        String tocValue = inf.getTocString();

        if(yes) {
            return checkValue.equalsIgnoreCase("::true")
                    ? tocValue + checkValue
                    : checkValue;
        } else {
            return unCheckValue.equalsIgnoreCase("::false")
                    ? tocValue + unCheckValue
                    : unCheckValue;
        }
    }


    /**
     * Expects getValue to hold a String. It accepts the prefixed or the bare form, ignoring case.
     * The unchecked test runs second, so it wins if both match, and a value matching neither reads
     * as no.
     */
    private boolean parseParamValue() {
        DFCheckBoxInterface inf = getInterface();
        String checkValue = inf.getCheckValue();
        String unCheckValue = getInterface().getUnCheckValue();
        String tocValue = inf.getTocString();
        String value = (String)getValue();

        boolean yes = false;

        if(value.equalsIgnoreCase(tocValue + checkValue) || value.equalsIgnoreCase(checkValue)) {
            yes = true;
        }

        if(value.equalsIgnoreCase(tocValue + unCheckValue) || value.equalsIgnoreCase(unCheckValue)) {
            yes = false;
        }

        return yes;
    }

    @Override
    public void onClick(View view) {

        // Any view other than mYesBtn, including mNoBtn, counts as a no.
        boolean yes = view == mYesBtn;

        setValue(makeParamValue(yes), true);

        update(false);

        this.callOnConfirm();
    }

    /**
     * Both buttons end up with the larger natural width; for example, "NO" at 90px and "YES" at
     * 110px both become 110px. lp and yesLp are the params shared in create.
     */
    @Override
    protected void updateSizeChanged(int width, int height) {

        mNoBtn.measure(0, 0);
        mYesBtn.measure(0, 0);

        int noWidth = mNoBtn.getMeasuredWidth();
        int yesWidth = mYesBtn.getMeasuredWidth();

        int width2 = noWidth > yesWidth ? noWidth : yesWidth;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mNoBtn.getLayoutParams();
        lp.width = width2;

        LinearLayout.LayoutParams yesLp = (LinearLayout.LayoutParams)mYesBtn.getLayoutParams();
        yesLp.width = width2;

        mNoBtn.setLayoutParams(lp);
        mYesBtn.setLayoutParams(yesLp);
    }

    /**
     * The selected state comes from the stored value, not from the last click, so a value set from
     * outside is reflected too.
     */
    @Override
    protected void updateInternal(boolean animate) {

        boolean yes = parseParamValue();
        DFSelectItemView selectedView = yes ? mYesBtn : mNoBtn;
        DFSelectItemView notSelectedView = yes ? mNoBtn : mYesBtn;

        selectedView.setSelected(true, animate);
        notSelectedView.setSelected(false, animate);
    }

    public interface DFCheckBoxInterface extends DFInputCompInterface {
        String getCheckValue();      // 체크 일때
        String getUnCheckValue();    // 언체크 일때
        int getItemWidth();
    }
}
