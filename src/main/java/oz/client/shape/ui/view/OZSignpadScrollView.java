/*
 * Scrolls a content row in both directions by nesting a vertical scroll view inside a horizontal
 * one, and lays a frame holding two scroll bar views over them. Scrolling goes through
 * ScrollCommand objects: the built-in scroll views serve by default, but a custom command can
 * replace either axis, and the bar updates, resets and queued scrolls all use the replacement.
 * nextScroll posts a message to ScrollHandler so that scroll steps can be delayed or cancelled.
 * onScrollChanged tells the bar of the matching axis to refresh.
 */
package oz.client.shape.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import oz.main.OZStorage;

public class OZSignpadScrollView extends FrameLayout {
    public interface ScrollCommand {
        void invalidateScroll();
        int getCurrentScroll();
        int getContentSize();
        void scrollBy(int v);
        int getScrollSize();
        void scrollTo(int v);
    }

    private CHorizontalScrollView mHorizontalScrollView;
    private ScrollCommand mCustomScrollHorizontal;

    private ScrollCommand mCustomScrollVertical;
    LinearLayout mContentView;
    private FrameLayout mBarLayout;
    private OZSignpadScrollBarView mHorizontalBarView;
    private OZSignpadScrollBarView mVerticalBarView;
    private CVerticalScrollView mVerticalScrollView;

    private ScrollHandler mScrollHandler = new ScrollHandler(this);

    public OZSignpadScrollView(Context context) {
        super(context);

        mHorizontalScrollView = new CHorizontalScrollView(this, getContext());
        mVerticalScrollView = new CVerticalScrollView(this, getContext());

        mHorizontalScrollView.addView(mVerticalScrollView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mContentView = new LinearLayout(getContext());
        // The content row keeps its own size and is centered inside the vertical scroller.
        mVerticalScrollView.addView(mContentView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The scrollers are added before the bar frame, so the bars draw on top of the content.
        this.addView(mHorizontalScrollView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBarLayout = new FrameLayout(getContext());

        mVerticalBarView = new OZSignpadScrollBarView(getContext());
        mVerticalBarView.setTargetView(this);
        mVerticalBarView.setVertical(true);
        // The vertical bar starts hidden, so only the horizontal bar is visible until its
        // visibility is changed.
        mVerticalBarView.setVisibility(GONE);

        mHorizontalBarView = new OZSignpadScrollBarView(getContext());
        mHorizontalBarView.setTargetView(this);

        try {
            mVerticalBarView.setBarDrawable(new BitmapDrawable(getContext().getResources(),
                    getContext().getAssets().open("resource/btn_view_scroll_v@2x.png")));
            mHorizontalBarView.setBarDrawable(new BitmapDrawable(getContext().getResources(),
                    getContext().getAssets().open("resource/btn_view_scroll_h@2x.png")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sizes scale with OZStorage.padding_1: with 1.5, the bars are 45 pixels thick and inset 3
        // pixels from the edges.
        int spaceToMime = (int) (OZStorage.padding_1 * 2);
        int scrollbarSize = (int) (OZStorage.padding_1 * 30);

        FrameLayout.LayoutParams layoutV = new FrameLayout.LayoutParams(scrollbarSize, LayoutParams.MATCH_PARENT);
        // The vertical bar sits at the left, inset from the left, top and bottom edges.
        layoutV.setMargins(spaceToMime,
                           spaceToMime,
                           0,
                           spaceToMime);
        mBarLayout.addView(mVerticalBarView, layoutV);

        // The horizontal bar spans the width along the bottom, inset on the left, right and
        // bottom.
        FrameLayout.LayoutParams layoutH = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, scrollbarSize, Gravity.BOTTOM);
        layoutH.setMargins(spaceToMime,
                           0,
                           spaceToMime,
                           spaceToMime);
        mBarLayout.addView(mHorizontalBarView, layoutH);

        this.addView(mBarLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addContent(View v) {
        mContentView.addView(v);
    }

    public void cancelScroll() {
        if (mScrollHandler.hasMessages(ScrollHandler.MESSAGE_REQUEST_SCROLL)) {
            mScrollHandler.removeMessages(ScrollHandler.MESSAGE_REQUEST_SCROLL);
        }
    }

    public ScrollCommand getHorizontalCommand() {
        // When a custom command is set, it takes the place of the built-in scroll view for this
        // axis.
        if (mCustomScrollHorizontal == null) return mHorizontalScrollView;
        else return mCustomScrollHorizontal;
    }

    public ScrollCommand getVerticalCommand() {
        if (mCustomScrollVertical == null) return mVerticalScrollView;
        else return mCustomScrollVertical;
    }

    /**
     * v is a fraction of the command's scroll size, not a number of pixels. A negative delay sends
     * the message at once; zero or more waits that many milliseconds. ScrollHandler handles the
     * message.
     */
    public void nextScroll(float v, int delay, boolean isVertical) {
        Message msg = new Message();
        // arg1 selects the vertical command when set, the horizontal one otherwise
        msg.arg1 = (isVertical) ? 1 : 0;
        msg.what = ScrollHandler.MESSAGE_REQUEST_SCROLL;

        // The value is boxed as a Float, and ScrollHandler casts it back to Float, so it must stay
        // a float.
        msg.obj = v;

        if (delay < 0) mScrollHandler.sendMessage(msg);
        else mScrollHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Matching is by identity against the active commands, so once a custom command is set, a call
     * made with the built-in scroll view for that axis is ignored.
     */
    public void onScrollChanged(ScrollCommand s) {
        if (s == getHorizontalCommand()) {
            mHorizontalBarView.requestUpdateScroll();
            mHorizontalBarView.postInvalidate();
        } else if (s == getVerticalCommand()) {
            mVerticalBarView.requestUpdateScroll();
            mVerticalBarView.postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves touches on this frame unconsumed.
        return false;
    }

    public void resetScroll() {
        // Goes through the active commands, so a custom command is reset in place of the built-in
        // view.
        this.getVerticalCommand().scrollTo(0);
        this.getHorizontalCommand().scrollTo(0);
    }

    public void setCustomScrollCommandHorizontal(ScrollCommand c) {
        mCustomScrollHorizontal = c;
    }

    public void setCustomScrollCommandVertical(ScrollCommand c) {
        mCustomScrollVertical = c;
    }
}
