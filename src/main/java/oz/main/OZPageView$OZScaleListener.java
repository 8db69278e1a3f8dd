/*
 * Turns pinch gestures into page view zooming, and holds isZooming true from the start of a pinch
 * until after its end callback. Each scale step multiplies mScaleFactor by the detector's factor
 * and clamps the result to m_minScale..m_maxScale. The zoom and redraw calls run under the page
 * view's event lock.
 */
package oz.main;

import android.view.ScaleGestureDetector;

class OZPageView$OZScaleListener extends android.view.ScaleGestureDetector.SimpleOnScaleGestureListener
{

  OZPageView$OZScaleListener(OZPageView pageView)
  {
    super();
    this.pageView = pageView;
  }

  public boolean onScale(ScaleGestureDetector detector)
  {
    pageView.isZooming = true;
    synchronized (pageView._eventLock)
    {
    	pageView.mScaleFactor = (pageView.mScaleFactor * detector.getScaleFactor());
      // Example: scale 2.0 times factor 1.5 gives 3.0, which a maximum of 2.5 clamps to 2.5.
      pageView.mScaleFactor = Math.max(pageView.m_minScale, Math.min(pageView.mScaleFactor, pageView.m_maxScale));
      pageView.onZoom(detector.getFocusX(), detector.getFocusY());
      pageView.setNeedsDisplay();
    }
    return true;
  }

  public boolean onScaleBegin(ScaleGestureDetector detector)
  {
    pageView.isZooming = true;
    synchronized (pageView._eventLock)
    {
      boolean flag = super.onScaleBegin(detector);
      pageView.onBeginZoom();
      return flag;
    }
  }

  public void onScaleEnd(ScaleGestureDetector detector)
  {
    synchronized (pageView._eventLock)
    {
      super.onScaleEnd(detector);
      pageView.onEndZoom();
    }
    // This flag is cleared outside the lock, only after onEndZoom has run.
    pageView.isZooming = false;
  }

  final OZPageView pageView;
}
