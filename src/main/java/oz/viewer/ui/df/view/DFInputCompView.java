/*
 * Serves as the base for dialog input components. It tracks whether the value has changed, reports
 * changes and confirmation to the interface, and builds the shared confirm button and rounded
 * frames. setValue(value, flag) stores a value only when equalValue says it differs, and it ORs
 * the flag into mValueChanged. callOnValueChanged sends getValue() to the interface and clears
 * that flag. callOnConfirm, reached from the confirm button's listener, reports the value first
 * and then confirms.
 */
package oz.viewer.ui.df.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import oz.resource.OZAndroidResource;
import oz.viewer.ui.df.DFUtils;

public abstract class DFInputCompView extends DFCompView {
    /**
     * Clear-button sizes and margin in dp, passed to DFClearButtonBuilder by subclasses.
     */
    public static final int DP_CLEAR_BTN_L = 40;
    public static final int DP_CLEAR_BTN_M = 31;
    public static final int DP_CLEAR_BTN_MARGIN = 10;
    public static final int DP_CLEAR_BTN_S = 22;

    private boolean mValueChanged;

    public DFInputCompView(Context context, DFInputCompInterface i) {
        super(context, i);
        // Fills the parent in both directions by default.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    }

    public static ViewGroup createBaseInputCompRootLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return linearLayout;
    }


    private DFInputCompInterface getInterface() {
        return (DFInputCompInterface) getDFInterface();
    }

    /**
     * UI 컴포넌트 사용자 입력이 종료됐을 때만 해당 이벤트를 전송.
     * 즉시 반응이 일어나야할 때에는 OnValueChanged
     */
    public void callOnConfirm() {
        // The order matters: the interface receives the latest value before OnConfirm, and the
        // change flag is cleared in between.
        callOnValueChanged();
        getInterface().OnConfirm();
    }

    /**
     * 객체의 값이 변경되게 되면 Event 를 발생시킨다.
     */
    public void callOnValueChanged() {
        // Sends the subclass's getValue, such as the sign pad's data, rather than the stored base
        // value.
        getInterface().OnValueChanged(getValue());
        clearValueChanged();
    }

    /**
     * Value Changed 상태를 초기화
     */
    public void clearValueChanged() {
        mValueChanged = false;
    }

    protected View createConfirmBtn(ViewGroup parant) {
        String ok;
        // isNotDFList true selects the dialogflow.done label, and false selects dialogflow.ok.
        if (getInterface().isNotDFList()) {
            ok = OZAndroidResource.getResource("dialogflow.done");
        } else {
            ok = OZAndroidResource.getResource("dialogflow.ok");
        }
        DFConfirmButton dFConfirmButton = new DFConfirmButton(getContext(), ok);
        dFConfirmButton.setLayoutParams(createConfirmBtnLayoutParam(parant));
        dFConfirmButton.setOnClickListener(new ConfirmClickListener(this));
        dFConfirmButton.setOnTouchListener(DFOnTouchListener);
        return dFConfirmButton;
    }

    protected ViewGroup.LayoutParams createConfirmBtnLayoutParam(ViewGroup parant) { // confirm 버튼 크기 지시
        final int confirm_width = DFUtils.toDP(getContext(), DP_CONFIRM_WIDTH);
        final int confirm_height = DFUtils.toDP(getContext(), DP_CONFIRM_HEIGHT);
        final int confirm_margin_top = DFUtils.toDP(getContext(), DP_CONFIRM_TOP_MARGIN);
        // Only a LinearLayout parent gets the top margin; any other parent gets plain width and
        // height.
        if (parant instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(confirm_width, confirm_height);
            layoutParams.topMargin = confirm_margin_top;
            return layoutParams;
        }
        return new ViewGroup.LayoutParams(confirm_width, confirm_height);
    }

    protected DFRoundRectFrameLayout createDFRoundRectFrameLayout(int image_id) {
        DFRoundRectFrameLayout roundRectFrameLayout = new DFRoundRectFrameLayout(getContext(), image_id);
        roundRectFrameLayout.setOnTouchListener(DFOnTouchListener);
        return roundRectFrameLayout;
    }

    protected DFRoundRectFrameLayout createDFRoundRectFrameLayout(Drawable dr) {
        DFRoundRectFrameLayout roundRectFrameLayout = new DFRoundRectFrameLayout(getContext(), dr);
        roundRectFrameLayout.setOnTouchListener(DFOnTouchListener);
        return roundRectFrameLayout;
    }

    @Override
    protected void disposeInternal(boolean z) {
    }

    protected boolean equalValue(Object obj) {
        // Compares by identity; subclasses may widen this, as the text box does with equals.
        return getValue() == obj;
    }

    public boolean isValueChanged() {
        return mValueChanged;
    }

    public void setValue(Object value, boolean callOnValueChanged) {
        if (!equalValue(value)) {
            setValue(value);
            // ORed, so a pending change stays set until clearValueChanged even if a later call
            // passes false.
            mValueChanged |= callOnValueChanged;
        }
    }
}
