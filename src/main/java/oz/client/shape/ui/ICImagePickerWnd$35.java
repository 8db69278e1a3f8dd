/*
 * Dialog button handler that clears the static isStartGallay and isStartGallayForNotClosePopup
 * flags, whichever button was pressed.
 */
package oz.client.shape.ui;

import android.content.DialogInterface;

class ICImagePickerWnd$35
    implements android.content.DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialoginterface, int i)
    {
        ICImagePickerWnd.isStartGallay = false;
        ICImagePickerWnd.isStartGallayForNotClosePopup = false;
    }

    ICImagePickerWnd$35(ICImagePickerWnd wnd)
    {
        super();
        outer = wnd;
    }

    final ICImagePickerWnd outer;
}
