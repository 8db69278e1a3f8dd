// Stand-in for the report engine's AToolbarManager (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

public class AToolbarManager extends ToolbarManagerBase {
	public AButtonInfo getButtonFromKey(int group, int key) { return null; }
	public void setButtonTypeVisibility(int type, boolean visible) { }
	public AToolbarManager(OverlayLayout parent, int id) { super(parent, id); }
}
