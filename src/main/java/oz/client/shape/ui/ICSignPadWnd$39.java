/*
 * Runnable that ends the pad's scroll-event ignoring when it is run.
 */
package oz.client.shape.ui;

class ICSignPadWnd$39 implements Runnable {
    ICSignPadWnd$39(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void run() {
        signPadWnd.endIgnoreScrollEvent();
    }
}
