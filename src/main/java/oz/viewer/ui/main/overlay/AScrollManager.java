/*
 * Owns the scroll-bar drawing view and links it to an OZPageView. Its getters and setters read or
 * write the page's scroll position, scroll size and screen size, and it forwards scroll
 * notifications to the page. The view starts invisible, auto-hide is switched on, and setPageView
 * and setBigScrollBarMode trigger a redraw. Every getter except getPageView dereferences the page
 * without a check, so callers first test getPageView() for null, as the drawing view does.
 */
package oz.viewer.ui.main.overlay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import oz.main.OZPageView;

public class AScrollManager extends AutoHideAbleOZOverlayView
{
	/**
	 * Index 0 is the horizontal thumb image and index 1 is the vertical one, as the drawing view
	 * reads them.
	 */
	static final String BIG_SCROLLBAR_PATH[] = { "resource/btn_view_scroll_h@2x.png", "resource/btn_view_scroll_v@2x.png" };
	private static final int SMALL_SCROLLBAR_SIZE = 9;
	private static final int SMALL_SCROLLBAR_COLOR = 0x88000000;
	private boolean mIsBigScrollBarMode;
	private OZPageView mPageView;
	private AScrollManager$ScrollBarDrawingView mView;

	public AScrollManager(OverlayLayout overlayLayout)
	{
		super(overlayLayout, 8);
		mView = new AScrollManager$ScrollBarDrawingView(this, getContext());
		mView.setVisibility(View.INVISIBLE);
		setAutoHideEnable(true);
	}

	protected void addToOverlayView(OverlayLayout overlayLayout, View view)
	{
		// Adds the drawing view, filling it, to the layout that the overlay returns for id 10000.
		overlayLayout.findLayout(10000).addView(view, new android.widget.FrameLayout.LayoutParams(-1, -1));
	}

	long getHideDuration()
	{
		return 2000L;
	}

	long getHideStartOffset()
	{
		return 1000L;
	}

	public OZPageView getPageView()
	{
		return mPageView;
	}

	protected View getView()
	{
		return mView;
	}

	public boolean isBigScrollBarMode()
	{
		return mIsBigScrollBarMode;
	}

	public void setBigScrollBarMode(boolean isBigScrollBarMode)
	{
		// A redraw is posted only when the mode actually changes.
		if(mIsBigScrollBarMode != isBigScrollBarMode)
		{
			mIsBigScrollBarMode = isBigScrollBarMode;
			getView().postInvalidate();
		}
	}

	public void setPageView(OZPageView pageView)
	{
		// Always requests an update, even when the same page is set again.
		mPageView = pageView;
		requestNeedUpdateView();
	}

	protected void updateView()
	{
		mView.postInvalidate();
	}

	final void TargetViewInvalidate()
	{
		getPageView().invalidate();
	}

	final void beginDragging()
	{
		mPageView.onBeginDragging(false);
	}
	
	final float getCurrentX()
	{
		return getPageView().getScrollPositionX();
	}

	final float getCurrentY()
	{
		return getPageView().getScrollPositionY();
	}

	final float getMaxX()
	{
		return getPageView().getScrollSizeX();
	}

	final float getMaxY()
	{
		return getPageView().getScrollSizeY();
	}

	final int getScreenHeight()
	{
		return getPageView().getScreenHeightSize();
	}

	final int getScreenWidth()
	{
		return getPageView().getScreenWidthSize();
	}

	final void onEndScroll()
	{
			mPageView.onEndScroll();
	}

	final void onScroll()
	{
			mPageView.onScroll();
	}

	final void setCurrentX(float x)
	{
		getPageView().setScrollPositionX(x);
	}

	final void setCurrentY(float y)
	{
		getPageView().setScrollPositionY(y);
	}
}
