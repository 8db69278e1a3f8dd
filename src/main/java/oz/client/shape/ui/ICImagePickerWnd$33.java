/*
 * Runnable that calls the window's onClick.
 */
package oz.client.shape.ui;

class ICImagePickerWnd$33
    implements Runnable
{

    public void run()
    {
        outer.onClick();
    }

    ICImagePickerWnd$33(ICImagePickerWnd wnd)
    {
        super();
        outer = wnd;
    }

    final ICImagePickerWnd outer;
}
