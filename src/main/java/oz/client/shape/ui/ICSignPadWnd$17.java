/*
 * Click listener that hands the sign view of each keypad child in the group view to
 * updateReusablePath, then repaints unless the pad is in dialog mode.
 */
package oz.client.shape.ui;

import android.view.View;
import android.view.ViewGroup;

class ICSignPadWnd$17 implements View.OnClickListener {
    ICSignPadWnd$17(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void onClick(View view)
    {
        // It needs both a dialog controller and its content view; if either is missing, it returns
        // before touching anything.
        if (signPadWnd.getDialogController() == null
          || signPadWnd.getDialogController().getContentView() == null) {
            return;
        }
        ViewGroup keyPadGroupView = signPadWnd.getKeyPadGroupView();

        if (keyPadGroupView != null) {
            // The loop only ends through the count check, so the repaint happens once, after the
            // last child; children of any other type are skipped.
            for (int i = 0;; i++) {
              if (i >= keyPadGroupView.getChildCount()) {
                if (!signPadWnd.isSignModeDialog()) {
                    signPadWnd.repaint();
                }

                return;
              }

              if ((keyPadGroupView.getChildAt(i) instanceof OZSignPadGroupKeyPadWndView)) {
                OZSignView signView = ((OZSignPadGroupKeyPadWndView) keyPadGroupView.getChildAt(i)).getSignView();
                signPadWnd.updateReusablePath(signView);
              }
            }
        }
    }
}
