// Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh):
// a vertical layout with a label row over the refreshable view; pulling the view down from its top
// (or setRefreshing()) calls the OnRefreshListener. Only the members the app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Labels shown in the row above the view while pulling and refreshing. */
    public class LoadingLayoutProxy {
        public void setPullLabel(CharSequence label) { mPullLabel = label; }
        public void setReleaseLabel(CharSequence label) { mReleaseLabel = label; }
        public void setRefreshingLabel(CharSequence label) { mRefreshingLabel = label; }
        public void setLastUpdatedLabel(CharSequence label) { mLastUpdatedLabel = label; }
    }

    private final T mRefreshableView;
    private final TextView mHeader;
    private final LoadingLayoutProxy mProxy = new LoadingLayoutProxy();
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private float mDownY = -1;
    private CharSequence mPullLabel = "", mReleaseLabel = "", mRefreshingLabel = "", mLastUpdatedLabel;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new TextView(context);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view is scrolled to its top, so a downward drag means "pull". */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return mProxy;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the refreshing label and calls the listener, as a completed pull does. */
    public final void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        // The last-updated label is joined to the refreshing label in one line of text, where the
        // library shows it on a second line under the main label.
        showHeader(mLastUpdatedLabel != null ? mRefreshingLabel + " " + mLastUpdatedLabel : mRefreshingLabel);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    private void showHeader(CharSequence label) {
        mHeader.setText(label);
        mHeader.setVisibility(VISIBLE);
    }

    /**
     * Every touch still goes on to the children, and a pull only changes the label row, where the
     * library moves the view with the finger; release here needs a drag over a quarter of this
     * layout's height, not past the header's height.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 上端から下へ引いて離すと更新する（高さの1/4以上）
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = isReadyForPull() && !mRefreshing ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY >= 0) {
                    showHeader(ev.getY() - mDownY > getHeight() / 4f ? mReleaseLabel : mPullLabel);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDownY >= 0 && ev.getY() - mDownY > getHeight() / 4f) {
                    mDownY = -1;
                    setRefreshing();
                } else if (mDownY >= 0 && !mRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                mDownY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                if (!mRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
