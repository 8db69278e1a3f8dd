/*
 * Runs after the dismissal delay; when a rotation is pending it ends scroll ignoring, clears the
 * page clip, restarts the zoom-sign state and replays the animation, otherwise it only ends scroll
 * ignoring.
 */
package oz.client.shape.ui;

import android.util.Log;

class ICImagePickerWnd$12$1
    implements Runnable
{

    public void run()
    {
        if(parent.outer.isRotation)
        {
            try
            {
                parent.outer.getPageView().endIgnoreScrollEvent();
                parent.outer.getPageView().setCompClip(parent.outer, null);
                parent.outer.nativeOnBeginZoomSignButton();
                parent.outer.animation(true, false, true);
            }
            catch(Throwable throwable)
            {
                Log.e("OZViewer", "Rotation Error : " + throwable.getLocalizedMessage(), throwable);
            }
            // isRotation is cleared even when a step above throws, so the rotation branch runs
            // once per rotation.
            parent.outer.isRotation = false;
            return;
        }
        parent.outer.getPageView().endIgnoreScrollEvent();
    }

    ICImagePickerWnd$12$1(ICImagePickerWnd$12 listener)
    {
        super();
        parent = listener;
    }

    final ICImagePickerWnd$12 parent;
}
