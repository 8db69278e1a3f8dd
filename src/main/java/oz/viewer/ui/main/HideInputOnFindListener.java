/*
 * When comment input is switched on, visits input components: a shown sign pad has its input
 * flushed, and a shown edit box has its keyboard closed, its flags cleared and the soft input
 * hidden through InputMethodManager.
 */
package oz.viewer.ui.main;

import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import oz.client.shape.ui.ICEditWnd;
import oz.client.shape.ui.ICSignPadWnd;
import oz.client.shape.ui.OZInputComponent;
import oz.main.OZPageView;

class HideInputOnFindListener extends OZPageView.OnFindCompWndListenerBase
{
    /**
     * Provides the Context used to look up InputMethodManager.
     */
    final ACommentView view;

    HideInputOnFindListener(ACommentView view)
    {
        this.view = view;
    }

    @Override
    public boolean OnFind(final ViewGroup parent, final OZInputComponent comp)
    {
        // Casts follow the reported component type; any other type is left untouched, and every
        // case returns false.
        switch (comp.getComponentType())
        {
            case OZInputComponent.SIGNPAD: {
                ICSignPadWnd wnd = (ICSignPadWnd) comp;
                if (wnd.isShow) {
                    wnd.flushInputControls();
                }
                return false;
            }
            case OZInputComponent.EDITBOX: {
                ICEditWnd wnd = (ICEditWnd) comp;
                if (wnd.isShow) {
                    wnd.keyboardClose();
                    wnd.mShownKeyboard = false;
                    wnd.isShow = false;
                    final InputMethodManager im = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(wnd.editText.getWindowToken(), 0);
                }
                return false;
            }
        }
        return false;
    }
}
