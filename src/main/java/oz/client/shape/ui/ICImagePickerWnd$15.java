/*
 * When a preview frame arrives with no handler or resolution, it hands sealThread's handler to the
 * window with the LinearLayout id and restarts the preview.
 */
package oz.client.shape.ui;

import android.util.Log;

import jp.ralnovio.abookplus.R;

class ICImagePickerWnd$15
    implements Runnable
{

    public void run()
    {
        Log.d("OZViewer", "Got preview callback, but no handler or resolution available");
        outer.setHandler(outer.sealThread.getHandler(), R.id.LinearLayout);
        outer.startCameraPreview(true);
    }

    ICImagePickerWnd$15(ICImagePickerWnd wnd)
    {
        super();
        outer = wnd;
    }

    final ICImagePickerWnd outer;
}
