/*
 * When the image effect animation ends, removes the effect view from the page view and drops the
 * page view's reference to it. Cancel, repeat and start events are ignored.
 */
package oz.main;

import android.animation.Animator;

class OZPageView$7
  implements android.animation.Animator.AnimatorListener
{

  OZPageView$7(OZPageView pageView)
  {
    super();
    this.pageView = pageView;
  }

  public void onAnimationCancel(Animator animator)
  {
  }

  public void onAnimationEnd(Animator animator)
  {
    pageView._this.removeView(pageView.imageEffectView);
    pageView.imageEffectView = null;
  }

  public void onAnimationRepeat(Animator animator)
  {
  }

  public void onAnimationStart(Animator animator)
  {
  }

  final OZPageView pageView;
}
