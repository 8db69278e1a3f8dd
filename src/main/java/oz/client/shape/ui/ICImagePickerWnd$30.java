/*
 * Ends the page view's ignoring of scroll events when run.
 */
package oz.client.shape.ui;

class ICImagePickerWnd$30
    implements Runnable
{

    public void run()
    {
        outer.getPageView().endIgnoreScrollEvent();
    }

    ICImagePickerWnd$30(ICImagePickerWnd wnd)
    {
        super();
        outer = wnd;
    }

    final ICImagePickerWnd outer;
}
