/*
 * Deferred click: ends scroll-event ignoring if the picker is in click status, then calls onClick.
 */
package oz.client.shape.ui;

class ICImagePickerWnd$38$1 implements Runnable {
	ICImagePickerWnd$38$1(final ICImagePickerWnd$38 retry) {
		owner = retry;
	}

	final ICImagePickerWnd$38 owner;

	@Override
	public void run() {
		if (owner.wnd.isStatus(OZInputComponent.STATUS_CLICK))
			owner.wnd.endIgnoreScrollEvent();

		owner.wnd.onClick();
	}
}
