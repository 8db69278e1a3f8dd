/*
 * Runnable that ends scroll-event ignoring only if the pad is in click status, then always calls
 * the pad's onClick.
 */
package oz.client.shape.ui;

class ICSignPadWnd$40$1 implements Runnable {
    ICSignPadWnd$40$1(ICSignPadWnd$40 signEvent){
        this.signEvent=signEvent;
    }

    final ICSignPadWnd$40 signEvent;

    @Override
    public void run() {
        if (signEvent.signPadWnd.isStatus(OZInputComponent.STATUS_CLICK)) signEvent.signPadWnd.endIgnoreScrollEvent();
        signEvent.signPadWnd.onClick();
    }
}
