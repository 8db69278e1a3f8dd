/*
 * Runnable that calls the owning pad's clearGroup when it is run.
 */
package oz.client.shape.ui;

class ICSignPadWnd$32 implements Runnable {
    ICSignPadWnd$32(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void run() {
        signPadWnd.clearGroup();
    }
}
