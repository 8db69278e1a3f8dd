/*
 * Runnable that repaints the owning pad when it is run.
 */
package oz.client.shape.ui;

class ICSignPadWnd$31 implements Runnable {
    ICSignPadWnd$31(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void run() {
        signPadWnd.repaint();
    }
}
