/*
 * Follow-up step after a dismissal: if isClicked is still set it restarts the zoom-sign state and
 * animation and clears the gallery flag, restoring invalidation; otherwise it closes the camera,
 * drops focus and closes the input component.
 */
package oz.client.shape.ui;

class ICImagePickerWnd$27$1
    implements Runnable
{

    public void run()
    {
        if(parent.outer.isClicked)
        {
            parent.outer.nativeOnBeginZoomSignButton();
            parent.outer.animation(true, true, true);
            if(ICImagePickerWnd.isStartGallayForNotClosePopup)
            {
                ICImagePickerWnd.isStartGallayForNotClosePopup = false;
                parent.outer.setNotInvalidate(false);
            }
        } else
        {
            parent.outer.closeCamera();
            parent.outer.nativeOnFocus(false);
            parent.outer.openInputComponentDialog(null);
            // bitmap_changed is copied to isUpdateValue and reset, so each change is reported to
            // onCloseInputComponent once.
            parent.outer.isUpdateValue = parent.outer.bitmap_changed;
            parent.outer.bitmap_changed = false;
            parent.outer.onCloseInputComponent(parent.outer.isUpdateValue);
        }
    }

    ICImagePickerWnd$27$1(ICImagePickerWnd$27 owner)
    {
        super();
        parent = owner;
    }

    final ICImagePickerWnd$27 parent;
}
