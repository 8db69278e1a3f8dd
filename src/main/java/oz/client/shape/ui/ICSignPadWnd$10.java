/*
 * Click listener that passes the confirm mode CONFIRM_MODE_GROUPSIGNPAD_ZOOM to the owning pad's
 * chooseConfirmAction.
 */
package oz.client.shape.ui;

import android.view.View;

class ICSignPadWnd$10 implements View.OnClickListener {
    ICSignPadWnd$10(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void onClick(View view) {
        signPadWnd.chooseConfirmAction(ICSignPadWnd.CONFIRM_MODE_GROUPSIGNPAD_ZOOM);
    }
}
