/*
 * Delivers a stored seal frame as a picture: fires the shutter listener, passes
 * previewSealOKBuffer to the picture listener, then clears the buffer.
 */
package oz.client.shape.ui;

class ICImagePickerWnd$34
    implements Runnable
{

    public void run()
    {
        outer.mShutterListener.onShutter();
        outer.mPictureListener.onPictureTaken(outer.previewSealOKBuffer, outer.mCamera);
        outer.previewSealOKBuffer = null;
    }

    ICImagePickerWnd$34(ICImagePickerWnd wnd)
    {
        super();
        outer = wnd;
    }

    final ICImagePickerWnd outer;
}
