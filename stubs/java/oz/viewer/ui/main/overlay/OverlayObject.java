// Stand-in for the report engine's OverlayObject (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

public abstract class OverlayObject {
	public OverlayLayout getParent() { return null; }
	public void removeFromParent() { }
	public void update() { }
	public OverlayObject(OverlayLayout parent, int id) { }
}
