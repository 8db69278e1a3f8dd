/*
 * Handles the popup's dismissal: sends the bitmap, plays the closing animation, drops focus unless
 * isStartGallayForNotClosePopup is set, schedules ICImagePickerWnd$12$1 after 300 ms and closes
 * the input dialog.
 */
package oz.client.shape.ui;

import android.widget.PopupWindow;

class ICImagePickerWnd$12
    implements android.widget.PopupWindow.OnDismissListener
{

    public void onDismiss()
    {
        outer.isClicked = false;
        outer.sendImageBitmap();
        if(!ICImagePickerWnd.isStartGallayForNotClosePopup)
        {
            if(outer.isInputRender() && outer.isClickedComfirm)
                outer.animation(outer.isFlushAnimation, false, false);
            else
                outer.animation(outer.isFlushAnimation, true, false);
        } else
        {
            // With the flag set, invalidation is suppressed; ICImagePickerWnd$27$1 turns it back
            // on when it clears the flag.
            outer.setNotInvalidate(true);
            outer.animation(outer.isFlushAnimation, true, false);
        }
        // isFlushAnimation applies to one dismissal only, so it is reset after use.
        outer.isFlushAnimation = false;
        if(!ICImagePickerWnd.isStartGallayForNotClosePopup)
            outer.nativeOnFocus(false);
        outer.postDelayed(new ICImagePickerWnd$12$1(this), 300L);
        outer.closeInputComponentDialog();
    }

    ICImagePickerWnd$12(ICImagePickerWnd wnd)
    {
        super();
        outer = wnd;
    }

    final ICImagePickerWnd outer;
}
