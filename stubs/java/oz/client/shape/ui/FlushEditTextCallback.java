// Stand-in for the report engine's FlushEditTextCallback (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import oz.main.OZPageView;

public class FlushEditTextCallback extends OZPageView.OnFindCompWndListenerBase {
	public FlushEditTextCallback(OZInputComponent component) { }
}
