// Stand-in for the report engine's SignPadWndDialogWrapController (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.controller;

import android.app.Dialog;
import oz.client.shape.ui.ICSignPadWnd;

public class SignPadWndDialogWrapController extends SignPadWndDialogController {
	public SignPadWndDialogWrapController(ICSignPadWnd signPadWnd, Dialog dialog) { }
}
