/*
 * Posted after polling ends: dismisses the loading dialog, then calls OpenPrevNext.
 */
package oz.client.shape.ui;

class ICImagePickerWnd$32$1$2
    implements Runnable
{

    public void run()
    {
        parent.progressDialog.dismiss();
        parent.parent.outer.OpenPrevNext();
    }

    ICImagePickerWnd$32$1$2(ICImagePickerWnd$32$1 owner)
    {
        super();
        parent = owner;
    }

    final ICImagePickerWnd$32$1 parent;
}
