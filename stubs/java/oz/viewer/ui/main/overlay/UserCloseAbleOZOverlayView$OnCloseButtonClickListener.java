// Stand-in for the report engine's UserCloseAbleOZOverlayView.OnCloseButtonClickListener (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

public interface UserCloseAbleOZOverlayView$OnCloseButtonClickListener {
	void onCloseButtonClick(UserCloseAbleOZOverlayView view);
}
