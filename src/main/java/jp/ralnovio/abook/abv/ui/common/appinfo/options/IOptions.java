package jp.ralnovio.abook.abv.ui.common.appinfo.options;

/**
 * Viewer option settings returned as int values.
 */
public interface IOptions {

	/**
	 * Get the marker function display setting
	 */
	public abstract int getViewerMenuMarking();

	/**
	 * Get the text copy function display setting
	 */
	public abstract int getViewerMenuTextcopy();
}
