/*
 * Shows a signature pad inside a rounded frame, with a reset button in the corner and a confirm
 * button below. The pad starts hidden unless a stored value already exists. Tapping the frame
 * shows and enables the pad, and the reset button clears and disables it. Values come in through
 * updateInternal, which copies the base value string into the pad. They go out through getValue,
 * which asks the pad for its data along with the reset flag.
 */
package oz.viewer.ui.df.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import oz.client.shape.ui.ICSignPadWndSimple;
import oz.viewer.ui.df.DFUtils;

public class DFInputCompSignPad extends DFInputCompView implements View.OnClickListener {
    private DFRoundRectFrameLayout mSignPadLayout;
    private FrameLayout mSignPadView;
    private Button mResetButton;
    /**
     * Created in the constructor rather than in create, so getValue and updateInternal can reach
     * it before the layout is built.
     */
    private ICSignPadWndSimple mSignPad;
    /**
     * Set by the reset button and cleared by a frame tap; handed to the pad on every getValue
     * call.
     */
    private boolean isClearSign = false;

    public DFInputCompSignPad(Context context, DFSignPadInterface i) {
        super(context, i);
        mSignPad = new ICSignPadWndSimple(getContext());
    }

    private DFSignPadInterface getInterface() {
        return (DFSignPadInterface) getDFInterface();
    }

    @Override
    protected void create(int offset_width, int offset_height) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        getInterface().setStopNextSpeech(true);

        mSignPad.setProperty(getInterface().getSignPadText(), Color.BLACK, Color.WHITE, Color.WHITE,
                getInterface().getPenColor(), getInterface().getPenThick(),
                getInterface().getCompWidth(), getInterface().getCompHeight(), 1.0f);
        mSignPad.updateOptions();

        mSignPadView = mSignPad.getSimpleSignPadView(offset_width, offset_height);
        // Drawable index 26 from DFUtils becomes the frame background; the frame listens for
        // clicks so a tap can reveal the pad.
        mSignPadLayout = createDFRoundRectFrameLayout(DFUtils.getImageDrawable(getContext(), 26));
        mSignPadLayout.setOnClickListener(this);
        mSignPadLayout.addView(mSignPadView);

        DFClearButtonBuilder clearBtnBuilder = new DFClearButtonBuilder(mSignPadLayout);
        mResetButton = clearBtnBuilder
                .setOnClickListener(this).setSizeDP(DP_CLEAR_BTN_L).setLayoutGravity(Gravity.RIGHT | Gravity.TOP)
                .setLayoutMarginRightDP(DP_CLEAR_BTN_MARGIN).setLayoutMarginTopDP(DP_CLEAR_BTN_MARGIN).create();
        mSignPadLayout.addView(mResetButton);
        layout.addView(mSignPadLayout);
        layout.addView(createConfirmBtn(layout));
        addView(layout);

        // A non-empty stored value, such as a previously captured signature string, enables the
        // pad at once. Null or an empty string leaves the pad view and reset button invisible
        // until the frame is tapped.
        if (super.getValue() != null && !super.getValue().toString().isEmpty()) {
            mSignPad.setEnable(true);
        } else {
            mSignPadView.setVisibility(View.INVISIBLE);
            mResetButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Object getValue() {
        // Reads from the pad rather than from the base value; the base value reaches the pad only
        // through updateInternal.
        return mSignPad.getComponentData(isClearSign);
    }

    @Override
    public void onClick(View v) {
        // Tapping the frame reveals and enables the pad and reset button and clears the reset flag.
        // The return keeps the reset branch from running.
        if (v == mSignPadLayout) {
            mSignPadView.setVisibility(VISIBLE);
            mResetButton.setVisibility(VISIBLE);
            mSignPad.setEnable(true);
            isClearSign = false;
            return;
        }
        if (v == mResetButton) {
            // Once reset, every later getValue() passes true until the frame is tapped again.
            isClearSign = true;
            mSignPad.clearInputComponentView();
            mSignPad.setEnable(false);
        }
    }

    @Override
    protected void updateSizeChanged(int width, int height) {

    }

    @Override
    protected void updateInternal(boolean onResults) {
        // Null leaves the pad as it is; any other value is converted with toString before the pad
        // receives it.
        if (super.getValue() != null)
            mSignPad.setComponentData(super.getValue().toString());
    }

    @Override
    public void setValue(Object value) {
        // Only stores the value; the pad is refreshed later by updateInternal.
        super.setValue(value);
    }
}
