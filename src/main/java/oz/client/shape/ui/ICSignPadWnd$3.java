/*
 * Dismiss listener for the pad's dialog controller that runs the close-down steps in a fixed
 * order. It confirms the group keypad, drops focus, fires the custom done event, closes the input
 * dialog and reports the keyboard as gone.
 */
package oz.client.shape.ui;

import oz.client.shape.ui.controller.SignPadWndDialogController;
import oz.client.shape.ui.controller.SignPadWndDialogController$OnDismissListener;

class ICSignPadWnd$3 implements SignPadWndDialogController$OnDismissListener {
    ICSignPadWnd$3(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void onDismiss(SignPadWndDialogController controller) {
        signPadWnd.signGroupKeyPadConfirmButtonClick();
        signPadWnd.nativeOnFocus(false);
        signPadWnd.callEFormCustomEventDone();
        signPadWnd.closeInputComponentDialog();
        signPadWnd.nativeOnKeyboardEvent(false);
    }
}
