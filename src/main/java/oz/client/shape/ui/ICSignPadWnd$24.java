/*
 * Click listener bound to one sign view; a tap wipes that view through clear() and touches nothing
 * else.
 */
package oz.client.shape.ui;

import android.view.View;

class ICSignPadWnd$24 implements View.OnClickListener {

    ICSignPadWnd$24(ICSignPadWnd signPadWnd, OZSignView signView){
        this.signPadWnd=signPadWnd;
        this.signView=signView;
    }
    final ICSignPadWnd signPadWnd;
    final OZSignView signView;

    @Override
    public void onClick(View view) {
        signView.clear();
    }
}
