/*
 * Controls the page view's highlight surface as a Handler. showHighlight and hideHighlight post
 * visibility changes. setHighlightAnimation restarts the blink clock when the duration changes.
 * sendMessageOnlyOne first drops any pending message with the same code, so only the latest
 * request of each kind is handled. getHighlightAlpha reads mStartTime and mLastHighlightDuration
 * and returns a triangle-wave alpha.
 */
package oz.main;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

public class OZPageView$PageViewHandler extends Handler
  implements android.view.animation.Animation.AnimationListener
{

  public OZPageView$PageViewHandler(OZPageView pageView)
  {
    super();
    this.pageView = pageView;
    // -1 means no duration has been set yet, so the first call with any other duration posts a
    // restart.
    mLastHighlightDuration = -1;
  }

  private void sendMessageOnlyOne(Message message)
  {
    removeMessages(message.what);
    sendMessage(message);
  }

  public float getHighlightAlpha()
  {
    float alpha;
    if (!isHighlightAnimation())
    {
      alpha = 1.0F;
    } else
    {
      long now = System.currentTimeMillis();
      // The phase is the elapsed time modulo the duration, as a fraction. Alpha falls from 1 to 0
      // over the first half and rises back over the second. Example: with duration 1000, 250 ms
      // gives phase 0.25 and alpha 0.5; 900 ms gives phase 0.9 and alpha 0.8.
      float phase = (float)(Math.abs(now - mStartTime) % mLastHighlightDuration) / mLastHighlightDuration;
      if (phase > 0.5F)
        alpha = phase * 2.0F - 1.0F;
      else
        alpha = 1.0F - phase * 2.0F;
    }
    return alpha;
  }

  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    case MESSAGE_HIGHLIGHT_VISIBLE:
      pageView.mHighlightSurface.setVisibility(message.arg1);
      return;

    case MESSAGE_HIGHLIGHT_ANIMATION:
      long startTime;
      // A duration of zero or less stores a start time of 0. isHighlightAnimation treats that as
      // no animation, so alpha stays 1.
      if (mLastHighlightDuration > 0)
        startTime = System.currentTimeMillis();
      else
        startTime = 0L;
      mStartTime = startTime;
      return;
    }
  }

  public void hideHighlight()
  {
    // arg1 is used directly as the surface visibility: 8 is View.GONE here and 0 is View.VISIBLE
    // in showHighlight.
    sendMessageOnlyOne(obtainMessage(MESSAGE_HIGHLIGHT_VISIBLE, 8, 0));
  }

  public boolean isHighlightAnimation()
  {
    boolean flag;
    if (mLastHighlightDuration > 0 && mStartTime != 0L)
      flag = true;
    else
      flag = false;
    return flag;
  }

  public void onAnimationEnd(Animation animation)
  {
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
  }

  public void setHighlightAnimation(int duration)
  {
    // An unchanged duration keeps the current start time, so the blink does not restart.
    if (mLastHighlightDuration != duration)
    {
      mLastHighlightDuration = duration;
      sendMessageOnlyOne(obtainMessage(MESSAGE_HIGHLIGHT_ANIMATION));
    }
  }

  public void showHighlight()
  {
    sendMessageOnlyOne(obtainMessage(MESSAGE_HIGHLIGHT_VISIBLE, 0, 0));
  }

  static final int MESSAGE_HIGHLIGHT_ANIMATION = 2;
  static final int MESSAGE_HIGHLIGHT_VISIBLE = 1;
  final OZPageView pageView;
  private int mLastHighlightDuration;
  private long mStartTime;
}
