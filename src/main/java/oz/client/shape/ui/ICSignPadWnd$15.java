/*
 * Click listener that clears the pad's input, choosing the work by sign mode. In the scrollable
 * keep-ratio mode it wipes the scrollable sign view, returns its scroll view to the start and
 * repaints. In the keep-ratio fit-to-frame mode it does nothing, and in every other mode it hands
 * the keypad group view to signGroupPadKeyPadInitButtonClick.
 */
package oz.client.shape.ui;

import android.view.View;
import android.view.ViewGroup;

import oz.client.shape.ui.view.OZSignpadScrollView;

class ICSignPadWnd$15 implements View.OnClickListener {
    ICSignPadWnd$15(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void onClick(View view) {
        // Without a dialog controller nothing is cleared in any mode.
        if (signPadWnd.getDialogController() == null) {
          return;
        }

        if (signPadWnd.isSignModePadLikeScrollable_Type_KeepRatio()) {
            OZSignView signView = signPadWnd.getScrollableSignView();
            if (signView != null) {
              signView.clear();
            }

            OZSignpadScrollView scrollView = signPadWnd.getScrollableScrollView();
            // The scroll view is stopped before it is reset, so a running scroll cannot move the
            // view again after the reset.
            if (scrollView != null) {
                scrollView.cancelScroll();
                scrollView.resetScroll();
            }

            // The stored image is dropped only when the commit interval is positive; at zero or
            // below it is kept.
            if (signPadWnd.getCommitInterval() > 0) {
              signPadWnd.setImageBitmap(null, true);
            }

            signPadWnd.repaint();
        }
        else if (signPadWnd.isSignModePadLikeKeepRatioAndFitToFrame()) {
            // nothing to do in this mode
        } else {
            ViewGroup keyPadGroupView = signPadWnd.getKeyPadGroupView();

            // When there is no keypad group view, nothing happens in this branch.
            if (keyPadGroupView != null) {
              signPadWnd.signGroupPadKeyPadInitButtonClick(keyPadGroupView);
            }
        }
    }
}
