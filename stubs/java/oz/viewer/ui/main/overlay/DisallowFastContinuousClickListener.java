// Stand-in for the report engine's DisallowFastContinuousClickListener (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

import android.view.View;

public abstract class DisallowFastContinuousClickListener implements View.OnClickListener {
	public void onClickEvent(View a0) { }
	public void onClick(View a0) { }
	public DisallowFastContinuousClickListener() { }
}
