/*
 * Draws the saved marking bitmap for one page of one content, stretched over the whole view. The
 * bitmap is fetched in the constructor and again by reLoad. onDraw paints only when a bitmap was
 * found, which is also what isMarkingExist reports.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import jp.ralnovio.abook.abv.cl.helper.ContentMarkingFileHelper;

/**
 * 保存済みのマーキング(線引き)画像をページ上に表示するView。
 */
public class MarkingView extends View {

	private final long mContentId;
	private final int mPageNumber;
	private Bitmap mMarkingBitmap;
	private final Rect mDst = new Rect();

	public MarkingView(Context context, long contentId, int pageNumber) {
		super(context);
		mContentId = contentId;
		mPageNumber = pageNumber;
		load();
	}

	public int getPageNum() {
		return mPageNumber;
	}

	public boolean isMarkingExist() {
		return mMarkingBitmap != null;
	}

	/**
	 * マーキング画像を読み直して再描画する
	 */
	public void reLoad() {
		load();
		invalidate();
	}

	private void load() {
		mMarkingBitmap = new ContentMarkingFileHelper().getMarkingFile(mContentId, mPageNumber);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMarkingBitmap != null) {
			// The rectangle is reset on every draw because the view size can change after loading.
			// The null source rectangle scales the whole bitmap into it.
			mDst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(mMarkingBitmap, null, mDst, null);
		}
	}
}
