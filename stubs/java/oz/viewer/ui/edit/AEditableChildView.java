// Stand-in for the report engine's AEditableChildView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

public interface AEditableChildView {
	AEditableBaseView getBaseView();
}
