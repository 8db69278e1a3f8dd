// Stand-in for the report engine's SignPadWndPopupController (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.controller;

import oz.client.shape.ui.ICSignPadWnd;

public class SignPadWndPopupController extends SignPadWndDialogController {
	public SignPadWndPopupController(ICSignPadWnd signPadWnd) { }
}
