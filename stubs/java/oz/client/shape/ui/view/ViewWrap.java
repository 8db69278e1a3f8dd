// Stand-in for the report engine's ViewWrap (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.view;

import android.view.View;

public class ViewWrap {
	public int status;
	public View view;
	public ViewWrap() { }
}
