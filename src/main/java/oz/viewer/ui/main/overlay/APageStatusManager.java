/*
 * Shows page status text in a rounded, translucent label in the top-right corner of the overlay,
 * with auto-hide enabled in its base class. Each setter returns early when its value is unchanged,
 * and otherwise calls requestNeedUpdateView. updateView then reapplies the margins to the label's
 * existing layout params and sets the stored text. updateMargin computes the margins both when the
 * label is first inserted and on every refresh, so the two margin flags always decide where the
 * label sits.
 */
package oz.viewer.ui.main.overlay;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class APageStatusManager extends AutoHideAbleOZOverlayView {

    /**
     * These margins are in dp and go through AOverlayUtil.DpToPx before use.
     */
    private static final int SMALL_MARGIN_RIGHT = 10;
    private static final int BIG_MARGIN_RIGHT = 35;
    private static final int MIN_MARGIN_TOP = 10;

    private boolean mBigScrollImageMarginRight;
    private boolean mNeedMinimumMarginTop;

    private String mText;
    private TextView mView;

    public APageStatusManager(OverlayLayout overlayLayout) {
        super(overlayLayout, 7);
        setAutoHideEnable(true);
        initView();
        // This runs after initView so that mView exists when the refresh is requested; the field
        // starts false, so this call always changes it and requests an update.
        setNeedMinimumMarginTop(true);
    }

    @Override
    protected void addToOverlayView(OverlayLayout overlayLayout, View view) {
        FrameLayout rightTopLayout = (FrameLayout) overlayLayout.findLayout(22000);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        // Margins are applied before insertion, so the first layout already reflects both flags.
        updateMargin(params);
        rightTopLayout.addView(view, params);
    }

    @Override
    protected View getView() {
        return mView;
    }

    public void setNeedBigScrollImageMarginRight(boolean isNeed) {
        if (mBigScrollImageMarginRight == isNeed) {
            return;
        }
        mBigScrollImageMarginRight = isNeed;
        requestNeedUpdateView();
    }

    public void setNeedMinimumMarginTop(boolean isNeed) {
        if (mNeedMinimumMarginTop == isNeed) {
            return;
        }
        mNeedMinimumMarginTop = isNeed;
        requestNeedUpdateView();
    }

    public void setPageStatusText(String text) {
        // A repeated non-null text returns here; a null text is never treated as equal, so it
        // always requests an update.
        if (mText != null && mText.equals(text)) {
            return;
        }
        mText = text;
        requestNeedUpdateView();
    }

    @Override
    protected void updateView() {
        // These are the params assigned in addToOverlayView, edited in place, so only the margins
        // change.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
        updateMargin(params);
        mView.setText(mText);
    }

    private void initView() {
        mView = new TextView(getContext());
        mView.setTextColor(Color.WHITE);
        mView.setTextSize(18f);
        mView.setGravity(Gravity.CENTER);
        mView.setPadding(AOverlayUtil.getDP10(), AOverlayUtil.DpToPx(2), AOverlayUtil.getDP10(), AOverlayUtil.DpToPx(2));
        ShapeDrawable roundRectDrawable = AOverlayUtil.getRoundRectDrawable((AOverlayUtil.getDP() * 16));
        roundRectDrawable.getPaint().setAntiAlias(true);
        // The value is ARGB: black with alpha 0xBF, so the page shows through the label.
        roundRectDrawable.getPaint().setColor(0xBF000000);
        mView.setBackgroundDrawable(roundRectDrawable);
        mView.setVisibility(View.GONE);
    }

    private void updateMargin(FrameLayout.LayoutParams params) {
        // Example: with the top flag true and the big-right flag false, the margins are top 10dp,
        // right 10dp, left 0 and bottom getDP10(); with the big-right flag true, the right margin
        // grows to 35dp.
        params.setMargins(0, mNeedMinimumMarginTop ? AOverlayUtil.DpToPx(MIN_MARGIN_TOP) : 0, AOverlayUtil.DpToPx(mBigScrollImageMarginRight ? BIG_MARGIN_RIGHT : SMALL_MARGIN_RIGHT), AOverlayUtil.getDP10());
    }

}
