/*
 * Gives the editable bottom bar's comment controls access to the picker's settings. Pen, color and
 * thickness calls go straight to the main frame view's native controller. Memo properties are read
 * into an array in the constructor and served by index. They are reloaded only through
 * updateMemoSetting, so later native changes show only after that call.
 */
package oz.client.shape.ui;

import oz.viewer.ui.edit.AEditableBottomBar$BaseCommentAble;

public class ICImagePickerWnd$ImagePickerConnector extends
		AEditableBottomBar$BaseCommentAble {

	final ICImagePickerWnd wnd;

	public ICImagePickerWnd$ImagePickerConnector(final ICImagePickerWnd wnd1) {
		wnd = wnd1;
		updateMemoSetting();
	}

	/**
	 * Returns 0 for a null array or an out-of-range index. For example, an array of length 6
	 * yields 0 for background alpha (index 6) and transparent (index 7). Each element must be an
	 * Integer, or the cast throws.
	 */
	private int getMemoProp(final int index) {
		if (this.mMemoProp != null && this.mMemoProp.length > index && index >= 0)
			return ((Integer) this.mMemoProp[index]).intValue();
		else
			return 0;
	}

	private void initMemoProp() {
		this.mMemoProp = this.wnd.getMainFrameView().getNativeController()
				.getMemoProperty();
	}

	/**
	 * Slots by index, as the getters read them: 0 halign, 1 valign, 2 font color, 3 font size, 4
	 * font style, 5 fill color, 6 background alpha, 7 transparent.
	 */
	private Object[] mMemoProp;

	@Override
	public int getColorValue(final int index) {
		return this.wnd.getMainFrameView().getNativeController()
				.commentGetColorValue(index);
	}

	@Override
	public int getMemoBackGroundAlpha() {
		return getMemoProp(6);
	}

	@Override
	public int getMemoFillColor() {
		return getMemoProp(5);
	}

	@Override
	public int getMemoFontColor() {
		return getMemoProp(2);
	}

	@Override
	public int getMemoFontSize() {
		return getMemoProp(3);
	}

	@Override
	public int getMemoFontStyle() {
		return getMemoProp(4);
	}

	@Override
	public int getMemoHalign() {
		return getMemoProp(0);
	}

	@Override
	public int getMemoTransParent() {
		return getMemoProp(7);
	}

	@Override
	public int getMemoValign() {
		return getMemoProp(1);
	}

	@Override
	public int getSelectedPen() {
		return this.wnd.getMainFrameView().getNativeController()
				.commentGetSelectedPen();
	}

	@Override
	public int getThickValue(final int index) {
		return this.wnd.getMainFrameView().getNativeController()
				.commentGetThickValue(index);
	}

	@Override
	public void setColorValue(final int index, final int ivalue) {
		this.wnd.getMainFrameView().getNativeController()
				.commentSetColorValue(index, ivalue);
	}

	@Override
	public void setSelectedPen(final int selectPen) {
		this.wnd.getMainFrameView().getNativeController()
				.commentSetSelectedPen(selectPen);
	}

	@Override
	public void setThickValue(final int index, final int value) {
		this.wnd.getMainFrameView().getNativeController()
				.commentSetThickValue(index, value);
	}

	@Override
	public void updateMemoSetting() {
		initMemoProp();
	}
}
