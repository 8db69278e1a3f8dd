/*
 * When pw is set, it calls pw.dismiss(), clears pw and resets postCount; otherwise it calls
 * postDelayedDismiss.
 */
package oz.client.shape.ui;

class ICImagePickerWnd$21
    implements Runnable
{

    public void run()
    {
        if(outer.pw != null)
        {
            outer.pw.dismiss();
            outer.pw = null;
            outer.postCount = 0;
        } else
        {
            outer.postDelayedDismiss();
        }
    }

    ICImagePickerWnd$21(ICImagePickerWnd wnd)
    {
        super();
        outer = wnd;
    }

    final ICImagePickerWnd outer;
}
