/*
 * Runnable that steps an animation by hand and, when it finishes, clears the page view's animation
 * flag.
 */
package oz.client.shape.ui;

class ICSignPadWnd$36 implements Runnable {

    ICSignPadWnd$36(ICSignPadWnd signPadWnd, ICSignPadWnd$ViewAnimation animation){
        this.signPadWnd=signPadWnd;
        this.animation=animation;
    }

    final ICSignPadWnd signPadWnd;
    final ICSignPadWnd$ViewAnimation animation;

    @Override
    public void run() {
        // Eleven steps apply fractions 0.0, 0.1 up to 1.0, with 50 ms sleeps between them, about
        // 550 ms in all. It blocks whichever thread runs it, and the null Transformation must be
        // accepted by applyTransformation.
        for (int i = 0; ; i++) {
            if (i >= 11) {
                signPadWnd.getPageView().setNowAnimation(false);
                return;
            }
            this.animation.applyTransformation(i / 10.0F, null);
            try {
                // An interrupted sleep is ignored and the loop carries on.
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }
    }
}
