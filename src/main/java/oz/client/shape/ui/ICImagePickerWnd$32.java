/*
 * Refreshes the value, then calls OpenPrevNext at once if the component bounds are known. If all
 * four are zero, it shows a non-cancelable loading dialog and waits on a background thread that
 * calls OpenPrevNext later.
 */
package oz.client.shape.ui;

import android.app.ProgressDialog;

class ICImagePickerWnd$32
    implements Runnable
{

    public void run()
    {
        outer.UpdateValue();
        if(outer.m_left == 0.0F && outer.m_right == 0.0F && outer.m_top == 0.0F && outer.m_bottom == 0.0F)
        {
            ProgressDialog progressdialog = ProgressDialog.show(outer.getContext(), null, "Loading...", false, false);
            (new Thread(new ICImagePickerWnd$32$1(this, progressdialog))).start();
            return;
        } else
        {
            outer.OpenPrevNext();
            return;
        }
    }

    ICImagePickerWnd$32(ICImagePickerWnd wnd)
    {
        super();
        outer = wnd;
    }

    final ICImagePickerWnd outer;
}
