/*
 * Click handler for the next-component button: when closing is allowed and the next button is
 * shown, it moves to the next component.
 */
package oz.client.shape.ui;

import android.view.View;

class ICImagePickerWnd$2
    implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        if(!outer.canCloseAction())
            return;
        if(outer.isShowNextBtn() && view.isClickable())
        {
            // The view becomes unclickable first, so the isClickable check rejects further taps
            // during the move.
            view.setClickable(false);
            if(outer.mIDPopupDlg != null)
                outer.mIDPopupDlg.cancel();
            outer.showPrevNextComp(outer.getNextCompId(), false);
        }
    }

    ICImagePickerWnd$2(ICImagePickerWnd wnd)
    {
        super();
        outer = wnd;
    }

    final ICImagePickerWnd outer;
}
