// Stand-in for the report engine's AButtonInfo (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

import android.content.Context;
import android.view.View;

public abstract class AButtonInfo implements Comparable {
	public int getIndex() { return 0; }
	public AToolbarManager getParent() { return null; }
	public boolean isEnabled() { return false; }
	public void setEnabled(boolean a0) { }
	public View createButton(Context a0) { return null; }
	protected String getImagesPath() { return null; }
	protected boolean onClickInternal(View a0) { return false; }
	public int compareTo(AButtonInfo a0) { return 0; }
	public int compareTo(Object a0) { return 0; }
	public void hide() { }
	public void show() { }
	public AButtonInfo(Object a0, int a1, int a2) { }
}
