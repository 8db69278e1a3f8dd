package oz.viewer.ui.edit;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Seek bar handler
 */
class ASeekBarHandler extends Handler {

	/**
	 * Message type
	 */
	private static final int MESSAGE_REFRESH = 1;

	/**
	 * Seek bar
	 */
	final ASeekBar seekBar;

	/**
	 * Constructor
	 */
	ASeekBarHandler(ASeekBar seekBar) {
		super();
		// ASeekBar
		this.seekBar = seekBar;
	}

	/**
	 * Request property changed
	 */
	public void requestRefresh() {
		// Dropping any pending refresh first means several requests within 50 ms produce a single
		// redraw.
		removeMessages(MESSAGE_REFRESH);
		sendEmptyMessageDelayed(MESSAGE_REFRESH, 50);
	}

	/**
	 * Handle message
	 */
	@Override
	public void handleMessage(Message inputMessage) {
		switch (inputMessage.what) {
		case MESSAGE_REFRESH:
			// Comment eraser
			boolean commentEraser = seekBar.getBaseView().isCommentEraser();
			// Comment fill
			boolean commentFill = seekBar.getBaseView().isCommentFill();
			// Seek bar progress drawable color
			int bgColor = seekBar.getBaseView().getSelectedPenColor();
			// Seek bar progress drawable thickness
			int thick = seekBar.getBaseView().getSelectedPenThick();
			// Change progress drawable
			seekBar.setProgressDrawable(seekBar.makeProgressDrawable(thick, bgColor));
			// Visible
			if (seekBar.getVisibility() == View.INVISIBLE) {
				// The bar starts INVISIBLE and is shown only after the first refresh has built its
				// track drawable.
				seekBar.setVisibility(View.VISIBLE);
			}
			// Update popup buttons for the eraser
			if (commentEraser) {
				seekBar.getBaseView().setButtonProperties(seekBar.getBaseView().getPopupParent(), false, false);
			}
			// Disable the seek bar for eraser or fill
			boolean state = commentEraser || commentFill;
			// This setEnabled call passes through ASeekBar.setEnabled, so a fixed-disabled bar
			// stays disabled even when neither eraser nor fill is active.
			seekBar.setAlpha(state ? 0.5f : 1.0f);
			seekBar.setClickable(!state);
			seekBar.setEnabled(!state);
			break;
		default:
			break;
		}
	}
}
