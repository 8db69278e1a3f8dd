/*
 * Tracks whether the highlight surface can be drawn on: the page view's ready flag is set when the
 * surface is created and cleared when it is destroyed.
 */
package oz.main;

import android.view.SurfaceHolder;

class OZPageView$1 implements SurfaceHolder.Callback
{

  OZPageView$1(OZPageView pageView)
  {
    super();
    this.pageView = pageView;
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
  }

  public void surfaceCreated(SurfaceHolder holder)
  {
    pageView.mHighlightSurfaceReady = true;
  }

  public void surfaceDestroyed(SurfaceHolder holder)
  {
    pageView.mHighlightSurfaceReady = false;
  }

  final OZPageView pageView;
}
