/*
 * Routes list, size and toggle-animation requests for an ATableView through messages on this
 * handler. Each message calls back into the view: it refreshes the adapter, recomputes the layout
 * width, or starts the slide animation.
 */
package oz.viewer.ui.main.overlay;

import android.os.Handler;
import android.os.Message;

class ATableView$TableHandler extends Handler {
	final ATableView tableView;
	private static final int MESSAGE_LIST_CHANGED = 2;
	 private static final int MESSAGE_SIZE_CHANGED = 3;
	 private static final int MESSAGE_REQUEST_TOGGLE = 4;
	 
	 ATableView$TableHandler(ATableView tableView) {
	  super();
	  this.tableView = tableView;
	 }

	 public void changedListDelay(int delay) {
		  // Removing the pending message first merges rapid calls into a single refresh after the
		  // latest delay.
		  removeMessages(MESSAGE_LIST_CHANGED);
		  sendEmptyMessageDelayed(MESSAGE_LIST_CHANGED, delay);
	 }

	 public void changedListNoDelay() {
		  // Runs the refresh at once on the caller's thread instead of queueing it.
		  handleMessage(obtainMessage(MESSAGE_LIST_CHANGED));
	 }

	 @Override
	 public void handleMessage(Message msg) {
		  switch (msg.what) {
		  case MESSAGE_LIST_CHANGED:
		   tableView.mTableListView.mAdapter.notifyDataSetChanged();
		   break;

		  case MESSAGE_SIZE_CHANGED:
		   tableView.updateViewWidth();
		   break;

		  case MESSAGE_REQUEST_TOGGLE:
		   tableView.mListLayout.startAnimation(tableView.getToggleTableAnimation(tableView.isShowTable()));
		   break;
		  }
	 }

	 public void requestToggleAnimation() {
		  removeMessages(MESSAGE_REQUEST_TOGGLE);
		  sendEmptyMessage(MESSAGE_REQUEST_TOGGLE);
	 }

	 public void sizeChanged() {
		  // On the UI thread the width is updated immediately; other threads post the request,
		  // because Android views may only be changed from the UI thread.
		  if (AOverlayUtil.isUIThread())
			   handleMessage(obtainMessage(MESSAGE_SIZE_CHANGED));
		  else {
			   removeMessages(MESSAGE_SIZE_CHANGED);
			   sendEmptyMessage(MESSAGE_SIZE_CHANGED);
		  }
	 }
}
