/*
 * Dialog dismiss handler that clears the static isStartGallay and isStartGallayForNotClosePopup
 * flags, so both reset however the dialog closes.
 */
package oz.client.shape.ui;

import android.content.DialogInterface;

class ICImagePickerWnd$36
    implements android.content.DialogInterface.OnDismissListener
{

    public void onDismiss(DialogInterface dialoginterface)
    {
        ICImagePickerWnd.isStartGallay = false;
        ICImagePickerWnd.isStartGallayForNotClosePopup = false;
    }

    ICImagePickerWnd$36(ICImagePickerWnd wnd)
    {
        super();
        outer = wnd;
    }

    final ICImagePickerWnd outer;
}
