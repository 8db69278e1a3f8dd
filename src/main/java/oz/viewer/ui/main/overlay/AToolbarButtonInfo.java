/*
 * Describes one toolbar button whose icon path is picked from TOOLBAR_BUTTON_IMAGES by its index,
 * and whose sort order against other toolbar buttons is set by a count. When compared with an
 * AButtonInfo that is not a toolbar button, it falls back to the base ordering.
 */
package oz.viewer.ui.main.overlay;

public class AToolbarButtonInfo extends AButtonInfo {
	/**
	 * getImagesPath indexes this array with getIndex(), so the index must be 0 to 54.
	 */
	public static final String[] TOOLBAR_BUTTON_IMAGES = {
			"resource/bt01@2x.png",
			"resource/bt02@2x.png",
			"resource/bt03@2x.png",
			"resource/bt04@2x.png",
			"resource/bt05@2x.png",
			"resource/bt06@2x.png",
			"resource/bt07@2x.png",
			"resource/bt08@2x.png",
			"resource/bt09@2x.png",
			"resource/bt10@2x.png",
			"resource/bt11@2x.png",
			"resource/bt12@2x.png",
			"resource/bt13@2x.png",
			"resource/bt14@2x.png",
			"resource/bt15@2x.png",
			"resource/bt16@2x.png",
			"resource/bt17@2x.png",
			"resource/bt18@2x.png",
			"resource/bt19@2x.png",
			"resource/bt20@2x.png",
			"resource/bt21@2x.png",
			"resource/bt22@2x.png",
			"resource/bt23@2x.png",
			"resource/bt24@2x.png",
			"resource/bt25@2x.png",
			"resource/bt26@2x.png",
			"resource/bt27@2x.png",
			"resource/bt28@2x.png",
			"resource/bt29@2x.png",
			"resource/bt30@2x.png",
			"resource/bt31@2x.png",
			"resource/bt32@2x.png",
			"resource/bt33@2x.png",
			"resource/bt34@2x.png",
			"resource/bt35@2x.png",
			"resource/bt36@2x.png",
			"resource/bt37@2x.png",
			"resource/bt38@2x.png",
			"resource/bt39@2x.png",
			"resource/bt40@2x.png",
			"resource/bt41@2x.png",
			"resource/bt42@2x.png",
			"resource/bt43@2x.png",
			"resource/bt44@2x.png",
			"resource/bt45@2x.png",
			"resource/bt46@2x.png",
			"resource/bt47@2x.png",
			"resource/bt48@2x.png",
			"resource/bt48@2x.png",
			"resource/bt49@2x.png",
			"resource/bt50@2x.png",
			"resource/bt51@2x.png",
			"resource/bt52@2x.png",
			"resource/bt53@2x.png",
			"resource/bt54@2x.png",
	};

	/**
	 * Sort key used by compareTo against other toolbar buttons.
	 */
	private int mCount;

	public AToolbarButtonInfo(ToolbarManagerBase manager, int index, int id, int count) {
		super(manager, index, id);
		mCount = count;
	}

	@Override
	public int compareTo(Object another) {
		// Casts and forwards; an object that is not an AButtonInfo raises ClassCastException.
		return compareTo((AButtonInfo) another);
	}

	@Override
	public int compareTo(AButtonInfo info) {
		if (info instanceof AToolbarButtonInfo) {
			// Subtracting this count from the other's sorts higher counts first: this 5 against
			// other 3 gives -2, so this one comes first.
			return ((AToolbarButtonInfo) info).getCount() - getCount();
		}

		return super.compareTo(info);
	}

	public int getCount() {
		return mCount;
	}

	@Override
	protected String getImagesPath() {
		return TOOLBAR_BUTTON_IMAGES[getIndex()];
	}
}
