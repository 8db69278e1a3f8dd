// Stand-in for the report engine's DisallowFastContinuousClickListener (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

import android.view.View;

public abstract class DisallowFastContinuousClickListener implements View.OnClickListener {
	public void onClickEvent(View view) { }
	public void onClick(View view) { }
	public DisallowFastContinuousClickListener() { }
}
