/*
 * Click listener that hands each sign view in the pad's viewList to updateReusablePath, then
 * repaints unless the pad is in dialog mode.
 */
package oz.client.shape.ui;

import android.view.View;

class ICSignPadWnd$29 implements View.OnClickListener {
    ICSignPadWnd$29(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void onClick(View view) {
        // A missing controller, content view or viewList ends the handler before any update or
        // repaint.
        if ((signPadWnd.getDialogController() == null)
          || (signPadWnd.getDialogController().getContentView() == null)
          || (signPadWnd.viewList == null)) {
          return;
        }

        // Each entry is cast to OZSignView, so the list must hold only sign views; an empty list
        // still reaches the repaint.
        for (int i = 0; i < signPadWnd.viewList.size(); i++) {
            OZSignView signView = (OZSignView) signPadWnd.viewList.get(i);
            signPadWnd.updateReusablePath(signView);
        }

        if (!signPadWnd.isSignModeDialog()) {
          signPadWnd.repaint();
        }
    }
}
