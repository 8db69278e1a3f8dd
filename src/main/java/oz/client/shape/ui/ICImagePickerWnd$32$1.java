/*
 * Background thread that waits for the component bounds: up to 100 polls 300 ms apart (about 30
 * s). It stops once any of m_left, m_right, m_top or m_bottom is non-zero, then posts the dialog
 * close and OpenPrevNext through the window.
 */
package oz.client.shape.ui;

import android.app.ProgressDialog;

class ICImagePickerWnd$32$1
    implements Runnable
{

    public void run()
    {
        // Poll until the component bounds are known, refreshing the value every fifth try
        for(int i = 0; i < 100; i++)
        {
            // UpdateValue is posted at i = 5, 10, ... 95, at most 19 times; i = 0 is skipped
            // because ICImagePickerWnd$32 has just called it.
            if(i != 0 && i % 5 == 0)
                parent.outer.post(new ICImagePickerWnd$32$1$1(this));
            try
            {
                Thread.sleep(300L);
            }
            catch(InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
            // The check follows the sleep, so even bounds that are already set cost one 300 ms
            // wait.
            if(parent.outer.m_left != 0.0F || parent.outer.m_right != 0.0F || parent.outer.m_top != 0.0F || parent.outer.m_bottom != 0.0F)
                break;
        }

        parent.outer.post(new ICImagePickerWnd$32$1$2(this));
    }

    ICImagePickerWnd$32$1(ICImagePickerWnd$32 owner, ProgressDialog progressdialog)
    {
        super();
        parent = owner;
        progressDialog = progressdialog;
    }

    final ICImagePickerWnd$32 parent;
    final ProgressDialog progressDialog;
}
