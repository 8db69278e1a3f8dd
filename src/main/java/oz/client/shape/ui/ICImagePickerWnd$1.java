/*
 * Click handler for the previous-component button: when closing is allowed and the previous button
 * is shown, it moves to the previous component.
 */
package oz.client.shape.ui;

import android.view.View;

class ICImagePickerWnd$1
    implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        if(!outer.canCloseAction())
            return;
        if(outer.isShowPrevBtn() && view.isClickable())
        {
            // The view becomes unclickable first, so the isClickable check rejects further taps
            // during the move.
            view.setClickable(false);
            if(outer.mIDPopupDlg != null)
                outer.mIDPopupDlg.cancel();
            outer.showPrevNextComp(outer.getPrevCompId(), true);
        }
    }

    ICImagePickerWnd$1(ICImagePickerWnd wnd)
    {
        super();
        outer = wnd;
    }

    final ICImagePickerWnd outer;
}
