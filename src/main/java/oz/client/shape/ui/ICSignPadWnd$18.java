/*
 * Click listener that, only in the scrollable keep-ratio mode, passes the scrollable sign view to
 * updateReusablePath and repaints when not in dialog mode.
 */
package oz.client.shape.ui;

import android.view.View;

class ICSignPadWnd$18 implements View.OnClickListener {
    ICSignPadWnd$18(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void onClick(View view) {
        if (signPadWnd.isSignModePadLikeScrollable_Type_KeepRatio()) {
            OZSignView signView = signPadWnd.getScrollableSignView();
            signPadWnd.updateReusablePath(signView);
            if (!signPadWnd.isSignModeDialog()) {
                signPadWnd.repaint();
          }
        }
    }
}
