/*
 * Listener given each input component found on the page, to close keyboards other components have
 * open. Another sign pad with its keyboard shown gets it closed, and if this pad's status is
 * prev/next or set-focus, its zoom is posted for 300 ms later. An edit box that is showing gets
 * its keyboard closed and hidden.
 */
package oz.client.shape.ui;

import android.view.ViewGroup;

import oz.main.OZPageView;

class ICSignPadWnd$33 extends OZPageView.OnFindCompWndListenerBase {
    ICSignPadWnd$33(ICSignPadWnd signPadWnd){
        super();
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public boolean OnFind(ViewGroup group, OZInputComponent component) {
        switch (component.getComponentType()) {
            case OZInputComponent.SIGNPAD:
                ICSignPadWnd signPad = (ICSignPadWnd) component;
                // Compares the owning pad's string with this pad's, so a match is skipped.
                if(!signPadWnd.toString().equals(signPad.toString())) {
                    // A pad with no keyboard shown needs nothing, so the search goes on.
                    if(!signPad.mShownKeyboard){
                        break;
                    }
                    signPad.closeKeyBoard();
                    // Delaying the zoom by 300 ms gives the other pad's keyboard time to close
                    // first. Returning true reports this find to the caller.
                    if(signPadWnd.isStatus(new int[]{OZInputComponent.STATUS_PREVNEXT, OZInputComponent.STATUS_SETFOCUS}))
                    {
                        signPadWnd.postDelayed(new ICSignPadWnd$33$1(this),300L);
                        return true;
                    }
                }
                break;
            case OZInputComponent.EDITBOX:
                if(((ICEditWnd)component).isShow){
                    ((ICEditWnd)component).keyboardClose();
                    ((ICEditWnd)component).keyboardHide();
                    ((ICEditWnd)component).mShownKeyboard=false;
                    // The edit box case never returns true. It only records 300 through
                    // setObjResult.
                    setObjResult(300L);
                }
                break;
            default:
                break;
        }
        // Every path except the delayed zoom reports false.
        return false;
    }
}
