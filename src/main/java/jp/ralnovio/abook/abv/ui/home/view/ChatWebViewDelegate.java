/*
 * Callbacks through which a chat web view asks its owner to show or dismiss a progress bar.
 */
package jp.ralnovio.abook.abv.ui.home.view;

public interface ChatWebViewDelegate {
	public void chatWebViewNeedsShowProgressBar();
	public void chatWebViewNeedsDismissProgressBar();
}
