// Stand-in for the report engine's AToolbarManager (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

public class AToolbarManager extends ToolbarManagerBase {
	public AButtonInfo getButtonFromKey(int a0, int a1) { return null; }
	public void setButtonTypeVisibility(int a0, boolean a1) { }
	public AToolbarManager(OverlayLayout a0, int a1) { super(a0, a1); }
}
