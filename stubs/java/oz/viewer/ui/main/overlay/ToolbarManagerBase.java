// Stand-in for the report engine's ToolbarManagerBase (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

public class ToolbarManagerBase extends AutoHideAbleOZOverlayView {
	public ToolbarManagerBase(OverlayLayout a0, int a1) { super(a0, a1); }
}
