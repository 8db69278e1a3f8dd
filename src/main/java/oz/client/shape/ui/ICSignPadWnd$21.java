/*
 * Click listener that passes the confirm mode CONFIRM_MODE_SIGNPAD_FITTOFRAME_STYLE_VIEW to the
 * owning pad's chooseConfirmAction.
 */
package oz.client.shape.ui;

import android.view.View;

class ICSignPadWnd$21 implements View.OnClickListener {
    ICSignPadWnd$21(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void onClick(View view) {
        signPadWnd.chooseConfirmAction(ICSignPadWnd.CONFIRM_MODE_SIGNPAD_FITTOFRAME_STYLE_VIEW);
    }
}
