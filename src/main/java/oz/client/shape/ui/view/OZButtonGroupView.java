/*
 * Holds a list of views, each tagged with a status, and shows in this layout only those whose tag
 * matches the group's current status mask. addViewWithStatus and setStatus only record the change
 * and set a dirty flag, so update must be called afterwards to rebuild the children.
 */
package oz.client.shape.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class OZButtonGroupView extends LinearLayout {
	public static final int STATUS_ALWAYS_SHOW = -1;
	public static final int STATUS_ENABLE = 1;
	public static final int STATUS_DISABLE = 2;
	
	private ArrayList mViews;
	private boolean mNeedUpdate;
	private int mStatus;
	
	public OZButtonGroupView(Context context) {
		super(context);
		
		mViews = new ArrayList();
	}
	
	public void addViewWithStatus(int status, View view) {
		if (view == null) {
			return;
		}
			
		ViewWrap	wrap= new ViewWrap();
		wrap.status = status;
		wrap.view = view;
		mViews.add(wrap);
		
		mNeedUpdate = true;
	}
	
	public int getStatus() {
		return mStatus;
	}
	
	public boolean isStatus(int status) {
		// Bitmask test: with status 3, tags 1 and 2 both pass. A tag of 0 always passes, and -1
		// passes only when the status is -1, hence the extra check in update.
		return (status & getStatus()) == status;
	}
	
	public void setStatus(int status) {
		if (mStatus != status) {
			mStatus = status;
			mNeedUpdate = true;
		}
	}
	
	public void update() {
		if (!mNeedUpdate) return;
		
		this.removeAllViews();
		for (int i=0; i<mViews.size(); i++) {
			ViewWrap wrap = (ViewWrap)mViews.get(i);
			if (isStatus(wrap.status) || (wrap.status == OZButtonGroupView.STATUS_ALWAYS_SHOW)) {
				// The view is detached from its current parent first, because addView rejects a
				// view that already has one.
				if (wrap.view.getParent() != null) {
					((ViewGroup)wrap.view.getParent()).removeView(wrap.view);
				}
				this.addView(wrap.view);
			}
		}
		
		mNeedUpdate = false;
	}
}
