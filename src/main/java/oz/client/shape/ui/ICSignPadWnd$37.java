/*
 * Runnable that drops the pad's mSignView reference, but only when it still points to the view
 * captured when this task was built.
 */
package oz.client.shape.ui;

class ICSignPadWnd$37 implements Runnable {

    ICSignPadWnd$37(ICSignPadWnd signPadWnd, OZSignView signView){
        this.signPadWnd=signPadWnd;
        this.signView=signView;
    }

    final ICSignPadWnd signPadWnd;
    final OZSignView signView;

    @Override
    public void run() {
        // The identity check keeps any newer view assigned since then.
        if (this.signView == signPadWnd.mSignView) {
            signPadWnd.mSignView = null;
        }
    }
}
