/*
 * A Handler that passes preview frames to an ICImagePickerWnd and can stop its own looper. A
 * message whose what equals seal delivers a frame; quit stops all further handling and ends the
 * looper. After each frame, it posts a task that gives the window the seal thread's handler again.
 */
package oz.client.shape.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;


public class OZImagePickerHandler extends Handler {

	public final static int seal = jp.ralnovio.abookplus.R.id.LinearLayout;
	public final static int quit = 1;

	ICImagePickerWnd wnd;

	private boolean running = true;

	public OZImagePickerHandler(ICImagePickerWnd wnd) {
		this.wnd = wnd;
	}

	@Override
	public void handleMessage(Message message) {

		// Once quit has been handled, every later message is dropped.
		if (!running) {
			return;
		}

		switch (message.what) {
		case seal:
			decode((byte[]) message.obj);
			break;
		case quit:
			running = false;
			Looper.myLooper().quit();
			break;
		}
	}

	/**
	 * Passes the preview frame to the window, then registers the handler again.
	 *
	 * @param data
	 *            The preview frame.
	 */
	private void decode(byte[] data) {

		wnd.onPreviewFrameInternal(data);

		this.post(new Runnable() {

			@Override
			public void run() {
				// Runs on this handler's looper after the current frame has been processed.
				wnd.setHandler(wnd.sealThread.getHandler(), jp.ralnovio.abookplus.R.id.LinearLayout);
			}

		});
	}


}
