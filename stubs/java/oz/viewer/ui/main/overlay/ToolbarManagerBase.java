// Stand-in for the report engine's ToolbarManagerBase (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

public class ToolbarManagerBase extends AutoHideAbleOZOverlayView {
	public ToolbarManagerBase(OverlayLayout parent, int id) { super(parent, id); }
}
