/*
 * Click listener bound to one sign view: it passes that view to updateReusablePath and repaints
 * the pad unless it is in dialog mode.
 */
package oz.client.shape.ui;

import android.view.View;

class ICSignPadWnd$23 implements View.OnClickListener {
    ICSignPadWnd$23(ICSignPadWnd signPadWnd, OZSignView signView){
        this.signPadWnd=signPadWnd;
        this.signView=signView;
    }
    final ICSignPadWnd signPadWnd;
    final OZSignView signView;

    @Override
    public void onClick(View view) {
        signPadWnd.updateReusablePath(signView);
        if (!signPadWnd.isSignModeDialog()) {
          signPadWnd.repaint();
        }
    }
}
