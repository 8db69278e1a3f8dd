/*
 * A TextView whose drawing is replaced by the attached ThumbnailView's draw method.
 * setThumbnailView swaps that view and posts a redraw; with none attached, nothing is drawn.
 */
package oz.viewer.ui.main.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

/**
 * 썸네일 부분에서의 설정된 포멧으로 TextView를 사용해서 Draw / Custom View
 */
class ATableView$ThumbnailDrawView extends TextView {
	private ATableView$ThumbnailView mThumbnail;

	 public ATableView$ThumbnailDrawView(Context context) {
	  super(context);
	 }

	 @Override
	 protected void onDraw(Canvas canvas) {
		  if (mThumbnail != null) {
			   mThumbnail.draw(canvas);
		  }
	 }

	 public void setThumbnailView(ATableView$ThumbnailView thumbnail) {
		  mThumbnail = thumbnail;
		  postInvalidate();
	 }
}
