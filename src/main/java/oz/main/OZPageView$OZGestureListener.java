/*
 * Turns gesture-detector callbacks into page view actions for taps, double taps, flings, long
 * presses and scrolls. Every handler except onSingleTapUp consults isIgnoreScrollEvent before
 * acting. Link display is shared state: onDown can show links at the touch point in hand mode, and
 * double tap, fling, long press and scroll hide them. isDoubleTouch carries a handled double tap
 * over to the next onDown. isButtonDown, button_x and button_y carry a press recorded in onDown
 * over to onSingleTapUp.
 */
package oz.main;

import android.view.MotionEvent;

class OZPageView$OZGestureListener extends android.view.GestureDetector.SimpleOnGestureListener
{

  OZPageView$OZGestureListener(OZPageView pageView)
  {
    super();
    this.pageView = pageView;
    isDoubleTouch = false;
  }

  public boolean onDoubleTap(MotionEvent event)
  {
    // With zoom on double tap, this hides links, zooms at the tap point and sets isDoubleTouch, so
    // the next onDown skips showing links once. Otherwise a visual effect is shown at the point,
    // but only if native code accepts the double tap as a user action.
    if (!pageView.isIgnoreScrollEvent() && pageView.nativeIsZoomByDoubleTap())
      synchronized (pageView._eventLock)
      {
        pageView.nativeOnLinkHide();
        pageView.onDoubleTap(event.getX(), event.getY());
        isDoubleTouch = true;
        return false;
      }
    if (pageView.nativeIsSendUserActionDoubleTap(event.getX(), event.getY()))
      pageView.showDoubleTapEffect(event.getX(), event.getY());
    return true;
  }

  public boolean onDown(MotionEvent event)
  {
    if (pageView.isIgnoreScrollEvent())
      return true;
    pageView.onTouchUpInside(event, true, false, false);
    // Only when input is not being rendered and double-tap zoom is on: records whether the tracked
    // position lies on component type 51, and if so keeps that position for onSingleTapUp. An
    // isButtonDown that is already set is left as it is.
    if (!pageView.nativeIsInputRender() && pageView.nativeIsZoomByDoubleTap() && !pageView.isButtonDown)
    {
      boolean flag;
      if (pageView.getCompType(pageView.m_position_x, pageView.m_position_y) == 51)
        flag = true;
      else
        flag = false;
      pageView.isButtonDown = flag;
      if (pageView.isButtonDown)
      {
        pageView.button_x = pageView.m_position_x;
        pageView.button_y = pageView.m_position_y;
      }
    }
    synchronized (pageView._eventLock)
    {
      // A down that directly follows a handled double tap only clears isDoubleTouch and does not
      // show links.
      if (isDoubleTouch)
        isDoubleTouch = false;
      else if (pageView.getMainFrameView().getOverlayLayout().getScreenToolController().isHandMode())
        pageView.nativeOnLinkShow(event.getX(), event.getY());
    }
    return true;
  }

  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    if (pageView.isIgnoreScrollEvent())
      return true;
    synchronized (pageView._eventLock)
    {
      pageView.nativeOnLinkHide();
      pageView.onFling(velocityX, velocityY);
    }
    return true;
  }

  public void onLongPress(MotionEvent event)
  {
    if (!pageView.isIgnoreScrollEvent())
    {
      pageView.isLongPress = true;
      synchronized (pageView._eventLock)
      {
        pageView.nativeOnLinkHide();
      }
    }
  }

  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
	  if (pageView.isIgnoreScrollEvent())
	  {
		 return true;
	 }
    pageView.nativeOnLinkHide();
    return true;
  }

  public boolean onSingleTapConfirmed(final MotionEvent e)
  {
    if (!pageView.isIgnoreScrollEvent())
    {
      if (!pageView.nativeIsZoomByDoubleTap())
      {
        return true;
      } else if (!pageView.onTouchUpInside(e, false, false, false)) {
        // Runs only when onTouchUpInside did not take the tap. A stylus tap goes to onSingleTap2
        // while stylus-only drawing and comment mode are both on. Any other tap goes to
        // onSingleTap.
        if(pageView.getMainFrameView()!= null&& pageView.getMainFrameView().getOverlayLayout().getNativeController().isOnlyDrawWithStylusPen()&& pageView.getMainFrameView().getOverlayLayout().getScreenToolController().isCommentMode()&& e.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
          pageView.onSingleTap2(e.getX(), e.getY());
		} else {
			pageView.onSingleTap(e.getX(), e.getY());
		}
      }
	}
    
    return true;
  }

  public boolean onSingleTapUp(MotionEvent event)
  {
    // The event is moved to the position recorded in onDown before it is passed on, so the release
    // is reported at the original press. isButtonDown is cleared first.
    if (pageView.isButtonDown)
    {
      event.setLocation(pageView.button_x, pageView.button_y);
      pageView.isButtonDown = false;
      pageView.onTouchUpInside(event, false, true, pageView.isScrolled);
    }
    return true;
  }

  final OZPageView pageView;
  boolean isDoubleTouch;
  
}
