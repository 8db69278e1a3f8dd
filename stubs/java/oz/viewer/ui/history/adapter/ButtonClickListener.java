// Stand-in for the report engine's ButtonClickListener (plain stand-in: only the members the present code uses).
package oz.viewer.ui.history.adapter;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
	public void onClick(View view) { }
	public ButtonClickListener(Adapter adapter) { }
}
