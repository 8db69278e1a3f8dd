/*
 * Click listener that clears the pad's input by sign mode. Scrollable keep-ratio mode wipes the
 * scrollable sign view, resets its scroll view, may drop the stored image and repaints. Keep-ratio
 * fit-to-frame mode clears every view in viewList, and every other mode passes the keypad group
 * view to signGroupPadKeyPadInitButtonClick.
 */
package oz.client.shape.ui;

import android.view.View;
import android.view.ViewGroup;

import oz.client.shape.ui.view.OZSignpadScrollView;

class ICSignPadWnd$27 implements View.OnClickListener {
    ICSignPadWnd$27(ICSignPadWnd signPadWnd){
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
            // The scroll is cancelled before it is reset, so a running scroll cannot move the view
            // after the reset.
            if (scrollView != null) {
                scrollView.cancelScroll();
                scrollView.resetScroll();
            }

            // The stored image is dropped only for a positive commit interval.
            if (signPadWnd.getCommitInterval() > 0) {
              signPadWnd.setImageBitmap(null, true);
            }

            signPadWnd.repaint();
        }
        else if(signPadWnd.isSignModePadLikeKeepRatioAndFitToFrame()){
            // Each viewList entry is cast to OZSignView, so the list must hold only sign views. No
            // repaint follows in this branch.
            for (int i = 0; i < signPadWnd.viewList.size(); i++) {
                ((OZSignView) signPadWnd.viewList.get(i)).clear();
            }
        } else {
            ViewGroup keyPadGroupView = signPadWnd.getKeyPadGroupView();

            if (keyPadGroupView != null) {
                signPadWnd.signGroupPadKeyPadInitButtonClick(keyPadGroupView);
            }
        }
    }
}
