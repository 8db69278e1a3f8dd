/*
 * Animation listener that, when the animation ends, tells the pad's page view that no animation is
 * running. Start and repeat events are ignored.
 */
package oz.client.shape.ui;

import android.view.animation.Animation;

class ICSignPadWnd$35 implements Animation.AnimationListener {
    ICSignPadWnd$35(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void onAnimationEnd(Animation animation) {
        signPadWnd.getPageView().setNowAnimation(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
