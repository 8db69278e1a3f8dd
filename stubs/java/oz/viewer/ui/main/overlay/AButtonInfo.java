// Stand-in for the report engine's AButtonInfo (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

import android.content.Context;
import android.view.View;

public abstract class AButtonInfo implements Comparable {
	public int getIndex() { return 0; }
	public AToolbarManager getParent() { return null; }
	public boolean isEnabled() { return false; }
	public void setEnabled(boolean enabled) { }
	public View createButton(Context context) { return null; }
	protected String getImagesPath() { return null; }
	protected boolean onClickInternal(View view) { return false; }
	public int compareTo(AButtonInfo another) { return 0; }
	public int compareTo(Object another) { return 0; }
	public void hide() { }
	public void show() { }
	public AButtonInfo(Object parent, int index, int id) { }
}
