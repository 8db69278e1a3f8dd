/*
 * Cancel-button listener that calls nativeOnCancel on every pad in the group, then flushes input
 * controls and ends scroll-event ignoring.
 */
package oz.client.shape.ui;

import android.view.View;

//OZSignPadCancelButton
class ICSignPadWnd$22 implements View.OnClickListener {
    ICSignPadWnd$22(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void onClick(View v) {
        ICSignPadWnd[] signGroup = signPadWnd.getSignGroup();

        // With an empty group no pad is cancelled, but the flush and end steps below still run.
        for (int i = 0; i < signGroup.length; i++) {
          signGroup[i].nativeOnCancel();
        }

        signPadWnd.flushInputControls();
        signPadWnd.endIgnoreScrollEvent();
    }
}
