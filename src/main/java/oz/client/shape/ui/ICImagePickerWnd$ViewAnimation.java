/*
 * Animation that zooms and scrolls the page view between two scale and position states when the
 * picker is shown or hidden. Each frame interpolates the scale and scroll position and pushes them
 * into the page view. On the final frame, a show sets the component bounds and opens the picker
 * window, adding a zoom overlay when camera zoom is allowed. A hide ends the zoom and posts a
 * follow-up task. When animation is off, or input is in progress, only the final frame is applied.
 */
package oz.client.shape.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import oz.main.OZPageView;
import oz.main.OZStorage;

class ICImagePickerWnd$ViewAnimation extends Animation {
  final ICImagePickerWnd wnd;


  /**
   * fromX/fromY and toX/toY are unscaled positions; each frame multiplies them by the scale to get
   * scroll positions. A hide turns off the page view's sign-pad animation flag right at
   * construction.
   */
  public ICImagePickerWnd$ViewAnimation(final ICImagePickerWnd picker,
      OZPageView pageView, boolean isAnimation, boolean isShow, float fromScale,
      float toScale, float fromX, float fromY, float toX, float toY) {
    super();
    wnd = picker;
    m_fromScale = fromScale;
    m_toScale = toScale;
    m_fromX = fromX;
    m_fromY = fromY;
    m_toX = toX;
    m_toY = toY;
    this.pageView = pageView;
    m_isShow = isShow;
    m_isAnimation = isAnimation;
    if (!m_isShow)
      this.pageView.setSignPadAnimation(false);
  }

  OZPageView     pageView;
  boolean        m_isShow        = false;
  boolean        m_isAnimation   = true;
  float          m_fromScale, m_toScale;
  float          m_fromX, m_fromY, m_toX, m_toY;
  /**
   * Time of the previous frame, compared with the current one to spot a final frame delivered
   * twice in a row.
   */
  float          m_oldInterpolatedTime;


  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    // skip a repeated final frame
    if ((m_oldInterpolatedTime == (float) 1.0)
        && (m_oldInterpolatedTime == interpolatedTime)) {
      // Reset to 0, so a third 1.0 frame in a row would be applied again.
      m_oldInterpolatedTime = 0;
      return;
    } else {
      m_oldInterpolatedTime = interpolatedTime;
    }

    // A frame at time 0 is never applied, so the page keeps its current zoom until progress is
    // past 0.
    if (interpolatedTime == 0)
      return;

    // With animation off, only the final frame is applied, so the view jumps straight to the
    // target state.
    if (m_isAnimation == false && interpolatedTime != 1)
      return;

    // while input is in progress only the final frame is applied
    if (wnd.isStatus(new int[] { OZInputComponent.STATUS_PREVNEXT, OZInputComponent.STATUS_SETFOCUS, OZInputComponent.STATUS_CALL_PREVNEXT, OZInputComponent.STATUS_CALL_SETFOCUS })
        || ICImagePickerWnd.isStartGallayForNotClosePopup) {
      if (interpolatedTime != 1)
        return;
    }

    float x = 0.0f;
    float y = 0.0f;
    float scale = 0.0f;

    // Same scale: the position moves linearly and is then scaled. For example, scale 2, fromX 100
    // and toX 200 at t = 0.5 give x = 150 * 2 = 300.
    if (this.m_fromScale == m_toScale) {
      scale = this.m_fromScale;
      x = m_fromX + (m_toX - m_fromX) * interpolatedTime;
      y = m_fromY + (m_toY - m_fromY) * interpolatedTime;
      x *= scale;
      y *= scale;
    } else {
      // Different scales: the scale moves linearly, and the scaled position moves in proportion to
      // the scale's progress. For example, scale 1 at x 100 to scale 2 at x 150, at t = 0.5, gives
      // scale 1.5 and x = 100 + (300 - 100) * 0.5 = 200.
      scale = this.m_fromScale + (m_toScale - this.m_fromScale)
          * interpolatedTime;
      x = this.m_fromX * this.m_fromScale
          + ((m_toX * m_toScale) - (this.m_fromX * this.m_fromScale))
          * (scale - this.m_fromScale) / (m_toScale - this.m_fromScale);
      y = this.m_fromY * this.m_fromScale
          + ((m_toY * m_toScale) - (this.m_fromY * this.m_fromScale))
          * (scale - this.m_fromScale) / (m_toScale - this.m_fromScale);
    }

    // Divides by the current zoom to rescale the scroll size to the new scale, so it must run
    // before setZoomScale. For example, size 1000 at zoom 2 becomes 750 at scale 1.5.
    pageView.setScrollSize(true, pageView.getScrollSizeX() * scale
        / pageView.getZoomScale(), pageView.getScrollSizeY() * scale
        / pageView.getZoomScale());
    pageView.setZoomScale(scale);
    pageView.setScrollPositionX(x);
    pageView.setScrollPositionY(y);
    if (interpolatedTime == 1.0f) {
      if (m_isShow) {
        // On show, the animation is cleared, bounds are set through nativeSetComponentBounds, and
        // the window opens with the m_cLeft..m_cRight by m_cTop..m_cBottom size, truncated to int.
        pageView.setAnimation(null);
        wnd.nativeSetComponentBounds();
        wnd.repaint();
        wnd.showWindow((int) (wnd.m_cRight - wnd.m_cLeft),
            (int) (wnd.m_cBottom - wnd.m_cTop));
        pageView.invalidate();
        wnd.postDelayed(new ICImagePickerWnd$ViewAnimation$1(this), 300);

        // Zoom overlay: a hidden full-size frame, padded by m_left and m_top and by the window's
        // right and bottom edges minus m_right and m_bottom. It holds a centered column with the
        // m_tvZoom label above the m_flRect frame.
        if (wnd.m_isCameraAllowZoom) {
          wnd.m_flZoom = new FrameLayout(wnd.getContext());
          wnd.m_flZoom.setVisibility(View.GONE);
          wnd.m_flZoom.setPadding((int) wnd.m_left, (int) wnd.m_top,
              (int) ((int) wnd.getRight() - wnd.m_right),
              (int) ((int) wnd.getBottom() - wnd.m_bottom));
          wnd.m_flZoom.setLayoutParams(new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT,
              FrameLayout.LayoutParams.MATCH_PARENT));
          wnd.addView(wnd.m_flZoom);

          LinearLayout ll = new LinearLayout(wnd.getContext());
          ll.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.MATCH_PARENT));
          ll.setGravity(Gravity.CENTER);
          wnd.m_flZoom.addView(ll);

          LinearLayout ll2 = new LinearLayout(wnd.getContext());
          ll2.setOrientation(LinearLayout.VERTICAL);
          ll2.setGravity(Gravity.CENTER);
          ll2.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT));
          ll.addView(ll2);

          LinearLayout ll1 = new LinearLayout(wnd.getContext());
          ll1.setGravity(Gravity.CENTER_HORIZONTAL);
          ll1.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT));
          wnd.m_tvZoom = new TextView(wnd.getContext());
          wnd.m_tvZoom.setTextSize(20);
          wnd.m_tvZoom.setTextColor(Color.WHITE);
          ll1.addView(wnd.m_tvZoom);
          ll2.addView(ll1);

          wnd.m_flRect = new FrameLayout(wnd.getContext());
          wnd.m_flRect.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.MATCH_PARENT));

          TextView tv = new TextView(wnd.getContext());
          // The frame's border is four white strips, each getDensityDPI() * 3 pixels thick, pinned
          // left, top, right and bottom.
          int h = (int) (OZStorage.getDensityDPI() * 3);
          int w = h;
          wnd.m_flRect.addView(tv, new FrameLayout.LayoutParams(w,
              LinearLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT));
          tv.setBackgroundColor(Color.WHITE);
          tv = new TextView(wnd.getContext());
          wnd.m_flRect.addView(tv, new FrameLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, h, Gravity.TOP));
          tv.setBackgroundColor(Color.WHITE);
          tv = new TextView(wnd.getContext());
          wnd.m_flRect.addView(tv, new FrameLayout.LayoutParams(w,
              LinearLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
          tv.setBackgroundColor(Color.WHITE);
          tv = new TextView(wnd.getContext());
          wnd.m_flRect.addView(tv, new FrameLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, h, Gravity.BOTTOM));
          tv.setBackgroundColor(Color.WHITE);

          ll2.addView(wnd.m_flRect);

          // A one-space text view with the same text size as m_tvZoom, placed below the frame.
          tv = new TextView(wnd.getContext());
          tv.setText(" ");
          tv.setTextSize(20);
          ll2.addView(tv);
        }
      } else {
        // On hide, the zoom is ended and the animation cleared, and a follow-up task is posted on
        // the page view after 200 ms.
        pageView.onEndZoom(true);
        pageView.invalidate();
        pageView.setAnimation(null);
        pageView.postDelayed(new ICImagePickerWnd$ViewAnimation$2(this), 200);
      }
    }
  }


  @Override
  public void initialize(int width, int height, int parentWidth,
      int parentHeight) {

    super.initialize(width, height, parentWidth, parentHeight);

    // These settings are applied on every initialize, replacing any set earlier. Fill-after keeps
    // the final transform, and linear timing makes the interpolated time equal the elapsed
    // fraction used in the position math.
    setDuration(300);
    setStartOffset(0L);
    setFillAfter(true);
    setInterpolator(new LinearInterpolator());
  }
}
