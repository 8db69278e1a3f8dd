/*
 * Handles one MotionEvent for each input component. The constructor fixes the touch point, and
 * OnFind is then called once per component. In memo-select mode, memo components of type -1 are
 * hit-tested against their body and three corner handles. Otherwise, an enabled component that
 * contains the point receives the touch. setResult(true) records the outcome for the caller.
 */
package oz.main;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import oz.client.shape.ui.ICEditObjectWnd;
import oz.client.shape.ui.OZInputComponent;

class OZPageView$OnTouchUpInsideListener extends OZPageView$OnFindCompWndListenerPageView
{
  public OZPageView$OnTouchUpInsideListener( OZPageView _pageView,MotionEvent event, boolean isDownTouched, boolean isTouchCanceled,
      boolean isScrolled)
  {
    super( _pageView,event);
    this.isDownTouched = isDownTouched;
    this.isTouchCanceled = isTouchCanceled;
    this.isScrolled = isScrolled;
    this.canMemoSelect = false;
    // Down, up, move and hover actions, including action codes 9 and 10, take the point tracked by
    // the page view. Any other action, such as cancel, uses the event's own coordinates.
    switch (getEvent().getAction()) {
    // touch and hover events use the position tracked by the page view
    case MotionEvent.ACTION_DOWN /*     */ :
    case MotionEvent.ACTION_UP /*     */ :
    case MotionEvent.ACTION_MOVE /*     */ :
    case MotionEvent.ACTION_HOVER_MOVE:
    case 9:
    case 10:
      x = getPageView().m_position_x;
      y = getPageView().m_position_y;
      return;
    }
    x = getEvent().getX();
    y = getEvent().getY();
  }

  public boolean OnFind(ViewGroup viewgroup, OZInputComponent component)
  {
    boolean flag = true;
    // A component whose native input is turned off is passed over: it returns true and sets no
    // result.
    if (!component.nativeEnableInputAll())
      return flag;
    boolean flag1 = this.canMemoSelect;
    boolean flag2;
    // When previews exist, a component at another preview position is not touched, but it can
    // still reach setResult.
    if (getPageView().previews.size() > 0 && getPageView().m_previewPosition != component.getPreviewPosition())
      flag2 = false;
    else
      flag2 = flag;
    // Memo components are handled only in memo-select mode. Otherwise they return true with no
    // result set.
    if (component.getComponentType() == -1) {
	    if (flag1) {      	
	  	ICEditObjectWnd icEditObjectWnd = (ICEditObjectWnd)component;
	      processMemoComp(icEditObjectWnd);
	      return flag;
    }
  	} else {   	
      if(!flag1){
      // In normal mode, a disabled component returns false before any result is set.
      if (!component.getComponentEnabled())
      {
        flag = false;
        return flag;
      }          
      if(component.getCompRect().contains(x, y) && flag2) {
        component.onTouch(getEvent(), getPageView(), isDownTouched, isTouchCanceled, isScrolled);
      }
   
     } 
      // Reached by every enabled non-memo component, whether or not it was hit. In memo-select
      // mode it is reached by every non-memo component.
      setResult(true);
     }
     return flag;
      }

  /**
   * Hit-tests the point against four rectangles built from the memo's m_left, m_top, m_right and
   * m_bottom, each inset by its padding times m_scale. They are the body, a controlSize square
   * beyond the bottom-right corner, one beyond the top-left and one beyond the bottom-left. Only
   * the first rectangle that contains the point is used.
   */
  public void processMemoComp(ICEditObjectWnd icEditObjectWnd) {	
    
    ICEditObjectWnd editObjectWnd = icEditObjectWnd;
    // Example: a density value of 2.0 gives 80-pixel handle squares.
    int controlSize = (int) (OZStorage.getDensityDPI() * 40.0);
    Rect rects[] = { new Rect(
        (int) (editObjectWnd.m_left + editObjectWnd.getPaddingLeft()
            * editObjectWnd.m_scale),
        (int) (editObjectWnd.m_top + editObjectWnd.getPaddingTop()
            * editObjectWnd.m_scale),
        (int) (editObjectWnd.m_right - editObjectWnd.getPaddingRight()
            * editObjectWnd.m_scale),
        (int) (editObjectWnd.m_bottom - editObjectWnd
            .getPaddingBottom() * editObjectWnd.m_scale)),
        new Rect(
            (int) (editObjectWnd.m_right - editObjectWnd
                .getPaddingRight() * editObjectWnd.m_scale),
            (int) (editObjectWnd.m_bottom - editObjectWnd
                .getPaddingBottom() * editObjectWnd.m_scale),
            (int) (editObjectWnd.m_right - editObjectWnd
                .getPaddingRight() * editObjectWnd.m_scale)
                + controlSize,
            (int) (editObjectWnd.m_bottom - editObjectWnd
                .getPaddingBottom() * editObjectWnd.m_scale)
                + controlSize),
        new Rect(
            (int) (editObjectWnd.m_left + editObjectWnd
                .getPaddingLeft() * editObjectWnd.m_scale) - controlSize,
            (int) (editObjectWnd.m_top + editObjectWnd.getPaddingTop()
                * editObjectWnd.m_scale) - controlSize,
            (int) (editObjectWnd.m_left + editObjectWnd
                .getPaddingLeft() * editObjectWnd.m_scale),
            (int) (editObjectWnd.m_top + editObjectWnd.getPaddingTop()
                * editObjectWnd.m_scale)),
        new Rect(
            (int) (editObjectWnd.m_left + editObjectWnd
                .getPaddingLeft() * editObjectWnd.m_scale) - controlSize,
            (int) (editObjectWnd.m_bottom - editObjectWnd
                .getPaddingBottom() * editObjectWnd.m_scale),
            (int) (editObjectWnd.m_left + editObjectWnd
                .getPaddingLeft() * editObjectWnd.m_scale),
            (int) (editObjectWnd.m_bottom - editObjectWnd
                .getPaddingBottom() * editObjectWnd.m_scale)
                + controlSize) };
    // One state per rectangle: the body is 0, the bottom-right handle 1 and both left-side handles
    // -1. The memo's onTouch receives this state.
    int states[] = { 0, 1, -1, -1 };
    for (int i = 0; i < rects.length; ++i) {
      if (rects[i].contains((int) x, (int) y)) {
        int state = states[i];
        editObjectWnd.onTouch(getEvent(),getPageView(), states[i]);
        // A hit with state -1 sets the result only on ACTION_UP with double-tap zoom enabled. Hits
        // on the body and the bottom-right handle always set it.
        if (state == -1) {
          boolean isActionUp = false;
          if (getEvent().getAction() == MotionEvent.ACTION_UP) {
            isActionUp = true;
          }
          boolean zoomByDoubleTap = this.getPageView().nativeIsZoomByDoubleTap();
          if (!(isActionUp && zoomByDoubleTap))
            break;
        }
        setResult(true);
        break;
      }
    }


    
  }

  private boolean isDownTouched;
  private boolean isScrolled;
  private boolean isTouchCanceled;
  /**
   * Starts false and is read once per OnFind call. This class never sets it true.
   */
  boolean canMemoSelect;
  private float x;
  private float y;
}
