/*
 * Runnable that passes true to the native controller's memo dialog OK/cancel call, then sets the
 * screen tool controller back to comment-memo mode.
 */
package oz.viewer.ui.main.overlay;

class AMemoController$5$1 implements Runnable {
		
		final AMemoController$5 outer;
		
		AMemoController$5$1(AMemoController$5 outer) {
			this.outer = outer;
		}

		public void run() {
			outer.controller.getNativeController().memoOnDialogOkCancel(true);
			outer.controller.getOZParent().getScreenToolController().setCommentMemoMode();
		}
		
	}
