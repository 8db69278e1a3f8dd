// Stand-in for the report engine's OverlayView.AutoHideAble (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

public interface OverlayView$AutoHideAble {
	boolean isAutoHiding();
	void autoHideCancel();
	void autoHide();
}
