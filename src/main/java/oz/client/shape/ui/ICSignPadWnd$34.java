/*
 * Runnable that starts the zoom sign button on the pad, then runs its animation; the call order
 * matters.
 */
package oz.client.shape.ui;

class ICSignPadWnd$34 implements Runnable {
    ICSignPadWnd$34(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void run() {
        signPadWnd.nativeOnBeginZoomSignButton();
        signPadWnd.animation(true, true, true);
    }
}
