/*
 * Memo icon image view that shows at full opacity when enabled and faded when disabled. The fixed
 * icon is set in the constructor, so getDrawable is non-null in setEnabled.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import jp.ralnovio.abook.abv.launcher.android.R;

/**
 * メモアイコンのビュー.無効時は半透明で表示する.
 */
public class ActionMemoIcon extends ImageView {
	/** メモID */
	public String memoId;

    public ActionMemoIcon(Context context) {
        super(context);

        setImageResource(R.drawable.memo_icon);
        setBackgroundColor(Color.TRANSPARENT);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_START);
    }

    @Override
    public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);

        // mutate() keeps the alpha change from affecting other drawables that share the same icon
        // resource.
        Drawable memoDrawable = getDrawable().mutate();
        if (enabled) {
            memoDrawable.setAlpha(255);
        } else {
            // 70 out of 255, about 27% opacity.
            memoDrawable.setAlpha(70);
        }
        invalidate();
    }
}
