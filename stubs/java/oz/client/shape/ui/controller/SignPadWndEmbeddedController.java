// Stand-in for the report engine's SignPadWndEmbeddedController (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.controller;

import oz.client.shape.ui.ICSignPadWnd;

public class SignPadWndEmbeddedController extends SignPadWndDialogController {
	public SignPadWndEmbeddedController(ICSignPadWnd signPadWnd) { }
}
