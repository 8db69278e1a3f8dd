/*
 * Calls UpdateValue on the window; posted on every fifth poll by ICImagePickerWnd$32$1.
 */
package oz.client.shape.ui;

class ICImagePickerWnd$32$1$1
    implements Runnable
{

    public void run()
    {
        parent.parent.outer.UpdateValue();
    }

    ICImagePickerWnd$32$1$1(ICImagePickerWnd$32$1 owner)
    {
        super();
        parent = owner;
    }

    final ICImagePickerWnd$32$1 parent;
}
