/*
 * Popup icon button for one comment mode that shows the active icon when its mode equals the base
 * view's current comment mode, and the inactive icon otherwise. The context-only constructor
 * builds a spacer one pixel high with no base view. Its width is the first mode icon's width times
 * EDITABLE_GAP_1. The full constructor binds the mode, derives the view id from it and routes
 * clicks to the base view.
 */
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

public class APopupImageButton extends AEditableImageButton {
	private int mCommentMode;
	
	/**
	 * Shared by all instances; it stays 0 if the icon fails to load, so the next spacer tries
	 * again.
	 */
	private static int DUMMY_SIZE = 0;
	public APopupImageButton(Context context) {
		super(context, null);
		init(null, ViewGroup.LayoutParams.WRAP_CONTENT);
		if(DUMMY_SIZE == 0) {
			// Mode 0 against active mode -1 always picks the inactive icon of mode 0.
			Drawable drawable = AEditableUtil.getOZDrawableFromAssetPath(context, getCommentButtonImagePath(0, -1));
			if(drawable != null) {
				DUMMY_SIZE = drawable.getIntrinsicWidth();
			}
		}
		setLayoutParams(new ViewGroup.LayoutParams((int)(DUMMY_SIZE * AEditableConst.Size.EDITABLE_GAP_1), 1));

	}
	
	public APopupImageButton(Context context, int commentMode, int penIndex, AEditableBaseView view) {
		super(context, view);
		this.mCommentMode = commentMode;
		init(null, penIndex);
		setId(getIdFromMode(commentMode));
		setOnClickListener(getBaseView());
	}
	
	private static String getCommentButtonImagePath(int penMode, int activeMode) {
		int modeIndex = AEditableUtil.checkArrayIndex(penMode, AEditableConst.Image.POPUP_ICON_PATHS);
		// Column 1 is the active icon, column 0 the inactive one.
		int stateIndex = penMode == activeMode ? 1 : 0;
		return AEditableConst.Image.POPUP_ICON_PATHS[modeIndex][stateIndex];
	}
	
	private int getCommentMode() {
		return mCommentMode;
	}
	
	private static int getIdFromMode(int mode) {
		switch (mode) {
		case 0: return 11103;
		case 1: return 11104;
		case 2: return 11105;
		case 3: return 11108;
		case 4: return 11107;
		// Unknown modes get id 0.
		default: return 0;
		}
	}
	
	protected void init_Padding() {
		AEditableUtil.setViewPadding(this, AEditableConst.Size.EDITABLE_GAP_25, 0);
	}
	
	/**
	 * Skipped for spacers, which have no base view.
	 */
	public void setImageDrawable() {
		if(getBaseView() != null) {
			String modeImagePath = getCommentButtonImagePath(getCommentMode(), getBaseView().getCommentMode());
			// Reloads only when the wanted path differs from the current one, so repeated
			// refreshes do not decode the asset again.
			if(getRealImageURL() == null || !getRealImageURL().equals(modeImagePath)) {
				setImageURL(modeImagePath);
				super.setImageDrawable();
			}
		}
	}
}
