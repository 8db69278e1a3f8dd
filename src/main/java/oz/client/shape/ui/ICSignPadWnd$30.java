/*
 * Scroll adapter that lets an OZSignpadScrollView drive one sign view horizontally. The content
 * size is the view's scaled width, the visible size is the view's width, and scrolling moves the
 * view's own horizontal scroll.
 */
package oz.client.shape.ui;

import oz.client.shape.ui.view.OZSignpadScrollView;

class ICSignPadWnd$30 implements OZSignpadScrollView.ScrollCommand {

    ICSignPadWnd$30(ICSignPadWnd signPadWnd, OZSignView signView){
        this.signPadWnd=signPadWnd;
        this.signView=signView;
    }

    final ICSignPadWnd signPadWnd;
    final OZSignView signView;

    @Override
    public int getContentSize() {
        // The float width is cut to an int, so 799.9 becomes 799.
        return (int) this.signView.getScaledSize().width();
    }

    @Override
    public int getCurrentScroll() {
        return this.signView.getScrollX();
    }

    @Override
    public int getScrollSize() {
        return this.signView.getWidth();
    }

    @Override
    public void invalidateScroll() {
        this.signView.invalidate();
    }

    @Override
    public void scrollBy(int step) {
        // Relative steps go through scrollTo, so they are clamped the same way.
        scrollTo(getCurrentScroll() + step);
    }

    @Override
    public void scrollTo(int dest) {
        // The target is clamped to 0..content minus visible. With content 1000 and width 400, 700
        // becomes 600 and -50 becomes 0. Content narrower than the view, for example 300 against
        // 400, always gives 0.
        this.signView.scrollTo(
          Math.max(
            Math.min(dest, getContentSize() - getScrollSize())
          ,0)
        ,0);
    }
}
