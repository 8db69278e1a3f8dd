/*
 * Animation listener that, when the animation ends, clears the page view's animation state and
 * gives focus to mPreview if it exists; start and repeat do nothing.
 */
package oz.client.shape.ui;

import android.view.animation.Animation;

class ICImagePickerWnd$28
    implements android.view.animation.Animation.AnimationListener
{

    public void onAnimationEnd(Animation animation)
    {
        outer.getPageView().setNowAnimation(false);
        if(outer.mPreview != null)
            outer.mPreview.requestFocus();
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }

    ICImagePickerWnd$28(ICImagePickerWnd wnd)
    {
        super();
        outer = wnd;
    }

    final ICImagePickerWnd outer;
}
